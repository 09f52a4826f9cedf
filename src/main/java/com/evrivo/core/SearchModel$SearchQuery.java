package com.evrivo.core;

public class SearchModel$SearchQuery {}
