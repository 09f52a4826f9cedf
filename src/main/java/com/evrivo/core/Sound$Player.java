package com.evrivo.core;

public class Sound$Player {
}
