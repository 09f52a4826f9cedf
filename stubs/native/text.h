/*
 * Shared helpers of the native stand-ins (engine.c, morpho.c): UTF-16 text, case folding and
 * reading a base file, i.e. the 128-byte header followed by UTF-8 text (stubs/data/README.md).
 */
#ifndef STUB_TEXT_H
#define STUB_TEXT_H

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HEADER_SIZE 128

typedef struct { jchar *s; int n; } Str;
typedef struct { jchar *s; int n, cap; } Buf;

static inline void buf_put(Buf *b, jchar c)
{
	if (b->n == b->cap) {
		b->cap = b->cap ? b->cap * 2 : 64;
		b->s = realloc(b->s, b->cap * sizeof(jchar));
	}
	b->s[b->n++] = c;
}

static inline void buf_add(Buf *b, const jchar *s, int n)
{
	for (int i = 0; i < n; i++)
		buf_put(b, s[i]);
}

static inline void buf_ascii(Buf *b, const char *s)
{
	while (*s)
		buf_put(b, (unsigned char) *s++);
}

static inline Str str_make(const jchar *s, int n)
{
	Str r;
	r.n = n;
	r.s = malloc((n ? n : 1) * sizeof(jchar));
	memcpy(r.s, s, n * sizeof(jchar));
	return r;
}

/* Decodes UTF-8 into b; bad bytes become U+FFFD. */
static inline void buf_utf8(Buf *b, const unsigned char *p, int len)
{
	int i = 0;
	while (i < len) {
		unsigned c = p[i++];
		int more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
		if (c >= 0x80 && more == 0) {
			buf_put(b, 0xFFFD);
			continue;
		}
		if (more)
			c &= 0x3F >> more;
		for (; more > 0 && i < len && (p[i] & 0xC0) == 0x80; more--)
			c = (c << 6) | (p[i++] & 0x3F);
		if (more) {
			buf_put(b, 0xFFFD);
		} else if (c >= 0x10000) {
			c -= 0x10000;
			buf_put(b, 0xD800 + (c >> 10));
			buf_put(b, 0xDC00 + (c & 0x3FF));
		} else {
			buf_put(b, c);
		}
	}
}

/* Lower case for Latin, Greek and Cyrillic letters. */
static inline jchar fold(jchar c)
{
	if (c < 0x80)
		return c >= 'A' && c <= 'Z' ? c + 32 : c;
	if (c >= 0xC0 && c <= 0xDE && c != 0xD7)
		return c + 32;
	if (c >= 0x100 && c <= 0x17F) {
		if (c == 0x130)
			return 'i';
		if (c == 0x178)
			return 0xFF;
		if (c == 0x131 || c == 0x138 || c == 0x149 || c == 0x17F)
			return c;
		if ((c >= 0x139 && c <= 0x148) || (c >= 0x179 && c <= 0x17E))
			return (c & 1) ? c + 1 : c;
		return (c & 1) ? c : c + 1;
	}
	if (c >= 0x391 && c <= 0x3AB && c != 0x3A2)
		return c + 32;
	if (c >= 0x410 && c <= 0x42F)
		return c + 32;
	if (c >= 0x400 && c <= 0x40F)
		return c + 80;
	return c;
}

static inline int cmp_fold(const jchar *a, int an, const jchar *b, int bn)
{
	int n = an < bn ? an : bn;
	for (int i = 0; i < n; i++) {
		jchar x = fold(a[i]), y = fold(b[i]);
		if (x != y)
			return x < y ? -1 : 1;
	}
	return an < bn ? -1 : an > bn;
}

/* Copies a Java string (NULL for null); *n gets its length. */
static inline jchar *jstr_get(JNIEnv *env, jstring s, int *n)
{
	*n = 0;
	if (s == NULL)
		return NULL;
	*n = (*env)->GetStringLength(env, s);
	jchar *r = malloc((*n + 1) * sizeof(jchar));
	(*env)->GetStringRegion(env, s, 0, *n, r);
	return r;
}

static inline unsigned le32(const unsigned char *p)
{
	return p[0] | p[1] << 8 | p[2] << 16 | (unsigned) p[3] << 24;
}

/*
 * Reads the base at byte offset off of path: checks the header ("SDCT") and returns the body
 * text decoded to UTF-16, or 0 when the file is missing or is no base.
 */
static inline int read_base(const char *path, long off, Buf *out)
{
	unsigned char h[HEADER_SIZE];
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return 0;
	int ok = off >= 0 && fseek(f, off, SEEK_SET) == 0 && fread(h, 1, HEADER_SIZE, f) == HEADER_SIZE
		&& memcmp(h, "SDCT", 4) == 0;
	if (ok) {
		unsigned len = le32(h + 24);
		unsigned char *body = malloc(len ? len : 1);
		ok = fread(body, 1, len, f) == len;
		if (ok)
			buf_utf8(out, body, len);
		free(body);
	}
	fclose(f);
	return ok;
}

/* Next line of text from *pos (without its end of line); 0 at the end. */
static inline int next_line(const Buf *t, int *pos, const jchar **line, int *n)
{
	if (*pos >= t->n)
		return 0;
	int s = *pos, e = s;
	while (e < t->n && t->s[e] != '\n')
		e++;
	*pos = e + 1;
	if (e > s && t->s[e - 1] == '\r')
		e--;
	*line = t->s + s;
	*n = e - s;
	return 1;
}

/* Splits a line at TABs into at most max fields; returns the field count. */
static inline int split_tabs(const jchar *line, int n, Str *f, int max)
{
	int k = 0, s = 0;
	for (int i = 0; i <= n && k < max; i++) {
		if (i == n || (line[i] == '\t' && k < max - 1)) {
			f[k].s = (jchar *) line + s;
			f[k].n = i - s;
			k++;
			s = i + 1;
		}
	}
	return k;
}

static inline int str_is(Str s, const char *a)
{
	int n = strlen(a);
	if (s.n != n)
		return 0;
	for (int i = 0; i < n; i++)
		if (s.s[i] != (unsigned char) a[i])
			return 0;
	return 1;
}

static inline int str_int(Str s)
{
	int v = 0, neg = 0, i = 0;
	if (s.n > 0 && s.s[0] == '-') {
		neg = 1;
		i = 1;
	}
	for (; i < s.n && s.s[i] >= '0' && s.s[i] <= '9'; i++)
		v = v * 10 + (s.s[i] - '0');
	return neg ? -v : v;
}

#endif
