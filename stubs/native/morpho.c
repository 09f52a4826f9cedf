/*
 * Stand-in for the native morphology library (the first of StartThread.libraryNames) behind
 * com.evrivo.morphology.jni.Native: it reads a plain morphology base (stubs/data/README.md: the
 * 128-byte header, then "MORPHO<TAB>1<TAB><English language name>" and lines
 * "<form><TAB><base form><TAB><form name>") and answers base forms, variants and the language.
 * JNIMorphoData.open passes the APK path and the offset of the bundled "morpho" asset; when no
 * base is bundled there (the base was downloaded), it reads <morphology storage>/<name>.prc,
 * the folder StartThread checks, asking the app for it.
 */
#include <stdint.h>
#include <sys/stat.h>
#include "text.h"

typedef struct {
	Str lang;
	int n;
	Str *form, *base, *name;
} Morpho;

static jfieldID ptr_field(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID f = (*env)->GetFieldID(env, cls, "morphoPtr", "J");
	(*env)->DeleteLocalRef(env, cls);
	return f;
}

static Morpho *get(JNIEnv *env, jobject thiz)
{
	jfieldID f = ptr_field(env, thiz);
	return f ? (Morpho *) (intptr_t) (*env)->GetLongField(env, thiz, f) : NULL;
}

static void morpho_free(Morpho *m)
{
	if (m == NULL)
		return;
	for (int i = 0; i < m->n; i++) {
		free(m->form[i].s);
		free(m->base[i].s);
		free(m->name[i].s);
	}
	free(m->form);
	free(m->base);
	free(m->name);
	free(m->lang.s);
	free(m);
}

static Morpho *parse(Buf *t)
{
	const jchar *line;
	int n, pos = 0;
	Str f[3];
	Morpho *m = NULL;
	while (next_line(t, &pos, &line, &n)) {
		if (n == 0 || line[0] == '#')
			continue;
		int k = split_tabs(line, n, f, 3);
		if (m == NULL) {
			if (k < 3 || !str_is(f[0], "MORPHO"))
				return NULL;
			m = calloc(1, sizeof(Morpho));
			m->lang = str_make(f[2].s, f[2].n);
		} else if (k >= 2) {
			m->form = realloc(m->form, (m->n + 1) * sizeof(Str));
			m->base = realloc(m->base, (m->n + 1) * sizeof(Str));
			m->name = realloc(m->name, (m->n + 1) * sizeof(Str));
			m->form[m->n] = str_make(f[0].s, f[0].n);
			m->base[m->n] = str_make(f[1].s, f[1].n);
			m->name[m->n] = k > 2 ? str_make(f[2].s, f[2].n) : str_make(NULL, 0);
			m->n++;
		}
	}
	return m;
}

/* <morphology storage>/<name>.prc, as StartThread.getStoragePath(context, ClientState.getStorageMorph()). */
static char *storage_file(JNIEnv *env, const char *name)
{
	char *path = NULL;
	jclass at = (*env)->FindClass(env, "android/app/ActivityThread");
	jclass cs = at ? (*env)->FindClass(env, "com/evrivo/core/ClientState") : NULL;
	jclass st = cs ? (*env)->FindClass(env, "com/evrivo/core/StartThread") : NULL;
	if (st != NULL) {
		jmethodID app = (*env)->GetStaticMethodID(env, at, "currentApplication", "()Landroid/app/Application;");
		jmethodID morph = app ? (*env)->GetStaticMethodID(env, cs, "getStorageMorph", "()I") : NULL;
		jmethodID dir = morph ? (*env)->GetStaticMethodID(env, st, "getStoragePath",
				"(Landroid/content/Context;I)Ljava/lang/String;") : NULL;
		jobject ctx = dir ? (*env)->CallStaticObjectMethod(env, at, app) : NULL;
		if (ctx != NULL && !(*env)->ExceptionCheck(env)) {
			jint type = (*env)->CallStaticIntMethod(env, cs, morph);
			jstring s = (*env)->ExceptionCheck(env) ? NULL
				: (*env)->CallStaticObjectMethod(env, st, dir, ctx, type);
			if (s != NULL && !(*env)->ExceptionCheck(env)) {
				const char *d = (*env)->GetStringUTFChars(env, s, NULL);
				path = malloc(strlen(d) + strlen(name) + 8);
				sprintf(path, "%s/%s.prc", d, name);
				(*env)->ReleaseStringUTFChars(env, s, d);
			}
		}
	}
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	return path;
}

JNIEXPORT jint JNICALL Java_com_evrivo_morphology_jni_Native_open(JNIEnv *env, jobject thiz,
		jstring dictDirectory, jstring fileName, jlong offset)
{
	jfieldID f = ptr_field(env, thiz);
	if (f == NULL || fileName == NULL)
		return 1;
	const char *apk = dictDirectory ? (*env)->GetStringUTFChars(env, dictDirectory, NULL) : NULL;
	const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
	Buf text = { 0 };
	struct stat sb;
	int found = 0;
	if (apk != NULL && stat(apk, &sb) == 0 && S_ISREG(sb.st_mode)) {
		found = read_base(apk, offset, &text);
	} else if (apk != NULL && stat(apk, &sb) == 0 && S_ISDIR(sb.st_mode)) {
		char *path = malloc(strlen(apk) + strlen(name) + 8);
		sprintf(path, "%s/%s.prc", apk, name);
		found = read_base(path, 0, &text);
		free(path);
	}
	if (!found) {
		text.n = 0;
		char *path = storage_file(env, name);
		found = path != NULL && read_base(path, 0, &text);
		free(path);
	}
	if (apk != NULL)
		(*env)->ReleaseStringUTFChars(env, dictDirectory, apk);
	(*env)->ReleaseStringUTFChars(env, fileName, name);
	Morpho *m = found ? parse(&text) : NULL;
	free(text.s);
	if (m == NULL)
		return 1;
	morpho_free((Morpho *) (intptr_t) (*env)->GetLongField(env, thiz, f));
	(*env)->SetLongField(env, thiz, f, (jlong) (intptr_t) m);
	return 0;
}

JNIEXPORT void JNICALL Java_com_evrivo_morphology_jni_Native_close(JNIEnv *env, jobject thiz)
{
	jfieldID f = ptr_field(env, thiz);
	if (f == NULL)
		return;
	morpho_free((Morpho *) (intptr_t) (*env)->GetLongField(env, thiz, f));
	(*env)->SetLongField(env, thiz, f, 0);
}

/* Pairs {base form, form name} of every line whose form is word. */
JNIEXPORT jobjectArray JNICALL Java_com_evrivo_morphology_jni_Native_getBaseForms(JNIEnv *env,
		jobject thiz, jstring word)
{
	Morpho *m = get(env, thiz);
	if (m == NULL || word == NULL)
		return NULL;
	int wn, k = 0;
	jchar *w = jstr_get(env, word, &wn);
	int *hit = malloc((m->n + 1) * sizeof(int));
	for (int i = 0; i < m->n; i++)
		if (cmp_fold(m->form[i].s, m->form[i].n, w, wn) == 0)
			hit[k++] = i;
	free(w);
	jobjectArray r = NULL;
	if (k > 0) {
		jclass sc = (*env)->FindClass(env, "java/lang/String");
		r = (*env)->NewObjectArray(env, 2 * k, sc, NULL);
		for (int i = 0; i < k; i++) {
			Str b = m->base[hit[i]], n = m->name[hit[i]];
			jstring js = (*env)->NewString(env, b.s, b.n);
			(*env)->SetObjectArrayElement(env, r, 2 * i, js);
			(*env)->DeleteLocalRef(env, js);
			js = (*env)->NewString(env, n.s, n.n);
			(*env)->SetObjectArrayElement(env, r, 2 * i + 1, js);
			(*env)->DeleteLocalRef(env, js);
		}
	}
	free(hit);
	return r;
}

/* All forms sharing a base form with word (the bases of word, or word itself as a base). */
JNIEXPORT jobject JNICALL Java_com_evrivo_morphology_jni_Native_getVariants(JNIEnv *env,
		jobject thiz, jstring word)
{
	jclass hs = (*env)->FindClass(env, "java/util/HashSet");
	jobject set = (*env)->NewObject(env, hs, (*env)->GetMethodID(env, hs, "<init>", "()V"));
	jmethodID add = (*env)->GetMethodID(env, hs, "add", "(Ljava/lang/Object;)Z");
	Morpho *m = get(env, thiz);
	if (m == NULL || word == NULL)
		return set;
	int wn;
	jchar *w = jstr_get(env, word, &wn);
	for (int i = 0; i < m->n; i++) {
		int mine = cmp_fold(m->base[i].s, m->base[i].n, w, wn) == 0;
		for (int j = 0; j < m->n && !mine; j++)
			mine = cmp_fold(m->form[j].s, m->form[j].n, w, wn) == 0
				&& cmp_fold(m->base[j].s, m->base[j].n, m->base[i].s, m->base[i].n) == 0;
		if (!mine)
			continue;
		Str v[2] = { m->base[i], m->form[i] };
		for (int k = 0; k < 2; k++) {
			jstring js = (*env)->NewString(env, v[k].s, v[k].n);
			(*env)->CallBooleanMethod(env, set, add, js);
			(*env)->DeleteLocalRef(env, js);
		}
	}
	free(w);
	return set;
}

/* Header 7: the English name of the language (the only header value the app asks for). */
JNIEXPORT jstring JNICALL Java_com_evrivo_morphology_jni_Native_getHeaderString(JNIEnv *env,
		jobject thiz, jint id)
{
	Morpho *m = get(env, thiz);
	if (m == NULL || id != 7)
		return NULL;
	return (*env)->NewString(env, m->lang.s, m->lang.n);
}
