/*
 * Stand-in for the native dictionary engine (libnative_engine.so) behind
 * com.evrivo.jni.engine.Native. It reads the plain text bases of stubs/data (format in
 * stubs/data/README.md) and does the work the Java side asks for, per engine instance id: word
 * lists, lookups, wildcard/spelling/full-text/fuzzy search into result lists, article rendering
 * through the build* call-backs, pictures, sounds, styles and CRC32. Only the natives that the
 * Java code calls are here. Registration always refuses, so every instance stays in demo mode
 * (mode 0): only entries marked free (D) are rendered, the others get buildWrong.
 */
#include <pthread.h>
#include <stdarg.h>
#include "text.h"

#define MAX_RESULTS 64
#define MAX_VAR 16
#define MAX_FIELDS 32
#define F_DEMO 1
#define TYPE_DICTIONARY 1
#define TYPE_SEARCH 4
#define MODE_DEMO 0

typedef struct { int id, len; unsigned char *data; } Blob;
typedef struct { int n; Blob *b; } Blobs;

typedef struct {
	int lang, color, bg, bold, italic, underline, strike, size, level;
} Style;

typedef struct {
	int flags, pic, snd, ord;
	int ncol; Str *col;
	int npar; Str *par;
	Str plain; /* folded words of the whole entry, space separated, for full-text search */
} Entry;

typedef struct {
	int type, from, to, fts;
	Str name;
	int nvar, var[MAX_VAR];
	int n, cap; Entry *e;
} List;

typedef struct {
	int nstyle; Style *style;
	int nlist; List *list;
	Blobs pics, snds;
} Dict;

typedef struct { int src, n, cap, sorted; int *idx; } Result;

typedef struct {
	Dict *d;
	int cur, word, mode, saved, nres;
	Result res[MAX_RESULTS];
} Inst;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Inst **insts;
static int ninsts;
static unsigned char *pending; /* buffer from setSpeexBuffer, played by the next playSoundByIndex */
static int npending;
static unsigned crc_table[256];

/* ---- loading ---- */

static int lang_code(Str s)
{
	if (s.n < 4)
		return 0;
	return (s.s[0] & 0xFF) | (s.s[1] & 0xFF) << 8 | (s.s[2] & 0xFF) << 16 | (s.s[3] & 0xFF) << 24;
}

static int hex_color(Str s)
{
	int v = 0;
	if (s.n == 0 || s.s[0] == '-')
		return -1;
	for (int i = 0; i < s.n; i++) {
		jchar c = s.s[i];
		v = v * 16 + (c <= '9' ? c - '0' : (c | 32) - 'a' + 10);
	}
	return v;
}

static int b64_val(jchar c)
{
	if (c >= 'A' && c <= 'Z') return c - 'A';
	if (c >= 'a' && c <= 'z') return c - 'a' + 26;
	if (c >= '0' && c <= '9') return c - '0' + 52;
	if (c == '+') return 62;
	if (c == '/') return 63;
	return -1;
}

/* PIC/SND data: "b64" (Base64) or "txt" (the UTF-8 text itself). */
static void blob_add(Blobs *bs, int id, Str enc, Str data)
{
	Blob b = { id, 0, malloc(data.n * 3 + 4) };
	if (str_is(enc, "b64")) {
		unsigned acc = 0;
		int bits = 0;
		for (int i = 0; i < data.n; i++) {
			int v = b64_val(data.s[i]);
			if (v < 0)
				continue;
			acc = acc << 6 | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				b.data[b.len++] = acc >> bits;
			}
		}
	} else {
		for (int i = 0; i < data.n; i++) {
			unsigned c = data.s[i];
			if (c < 0x80) {
				b.data[b.len++] = c;
			} else if (c < 0x800) {
				b.data[b.len++] = 0xC0 | c >> 6;
				b.data[b.len++] = 0x80 | (c & 0x3F);
			} else {
				b.data[b.len++] = 0xE0 | c >> 12;
				b.data[b.len++] = 0x80 | (c >> 6 & 0x3F);
				b.data[b.len++] = 0x80 | (c & 0x3F);
			}
		}
	}
	bs->b = realloc(bs->b, (bs->n + 1) * sizeof(Blob));
	bs->b[bs->n++] = b;
}

static Blob *blob_find(Blobs *bs, int id)
{
	for (int i = 0; i < bs->n; i++)
		if (bs->b[i].id == id)
			return &bs->b[i];
	return NULL;
}

static int entry_cmp(const void *a, const void *b)
{
	const Entry *x = a, *y = b;
	int c = cmp_fold(x->col[0].s, x->col[0].n, y->col[0].s, y->col[0].n);
	return c ? c : x->ord - y->ord;
}

static void plain_text(Dict *d, List *l, Entry *e);

static void dict_free(Dict *d)
{
	if (d == NULL)
		return;
	for (int i = 0; i < d->nlist; i++) {
		List *l = &d->list[i];
		for (int j = 0; j < l->n; j++) {
			Entry *e = &l->e[j];
			for (int k = 0; k < e->ncol; k++)
				free(e->col[k].s);
			for (int k = 0; k < e->npar; k++)
				free(e->par[k].s);
			free(e->col);
			free(e->par);
			free(e->plain.s);
		}
		free(l->e);
		free(l->name.s);
	}
	for (int i = 0; i < d->pics.n; i++)
		free(d->pics.b[i].data);
	for (int i = 0; i < d->snds.n; i++)
		free(d->snds.b[i].data);
	free(d->pics.b);
	free(d->snds.b);
	free(d->list);
	free(d->style);
	free(d);
}

static Dict *dict_load(const char *path)
{
	Buf text = { 0 };
	if (!read_base(path, 0, &text)) {
		free(text.s);
		return NULL;
	}
	Dict *d = calloc(1, sizeof(Dict));
	List *l = NULL;
	Entry *e = NULL;
	const jchar *line;
	int n, pos = 0;
	Str f[MAX_FIELDS];
	while (next_line(&text, &pos, &line, &n)) {
		if (n == 0 || line[0] == '#')
			continue;
		int k = split_tabs(line, n, f, line[0] == 'T' ? 2 : MAX_FIELDS);
		if (str_is(f[0], "STYLE") && k >= 8) {
			int id = str_int(f[1]);
			if (id < 0 || id > 255)
				continue;
			if (id >= d->nstyle) {
				d->style = realloc(d->style, (id + 1) * sizeof(Style));
				memset(d->style + d->nstyle, 0, (id + 1 - d->nstyle) * sizeof(Style));
				d->nstyle = id + 1;
			}
			Style *s = &d->style[id];
			s->lang = lang_code(f[2]);
			s->color = hex_color(f[3]);
			s->bg = hex_color(f[4]);
			for (int i = 0; i < f[5].n; i++) {
				jchar c = f[5].s[i];
				s->bold |= c == 'B';
				s->italic |= c == 'I';
				s->underline |= c == 'U';
				s->strike |= c == 'S';
			}
			s->size = str_int(f[6]);
			s->level = str_int(f[7]);
		} else if (str_is(f[0], "LIST") && k >= 6) {
			d->list = realloc(d->list, (d->nlist + 1) * sizeof(List));
			l = &d->list[d->nlist++];
			memset(l, 0, sizeof(List));
			l->type = str_int(f[1]);
			if (f[1].n > 2 && f[1].s[1] == 'x') {
				l->type = 0;
				for (int i = 2; i < f[1].n; i++)
					l->type = l->type * 16 + (f[1].s[i] <= '9' ? f[1].s[i] - '0' : (f[1].s[i] | 32) - 'a' + 10);
			}
			l->from = lang_code(f[2]);
			l->to = lang_code(f[3]);
			l->fts = str_int(f[4]);
			l->name = str_make(f[5].s, f[5].n);
			l->nvar = 1;
			e = NULL;
		} else if (str_is(f[0], "VAR") && l != NULL) {
			l->nvar = 0;
			for (int i = 1; i < k && l->nvar < MAX_VAR; i++)
				l->var[l->nvar++] = str_int(f[i]);
		} else if (str_is(f[0], "W") && l != NULL && k >= 3) {
			if (l->n == l->cap) {
				l->cap = l->cap ? l->cap * 2 : 16;
				l->e = realloc(l->e, l->cap * sizeof(Entry));
			}
			e = &l->e[l->n];
			memset(e, 0, sizeof(Entry));
			e->ord = l->n++;
			e->pic = e->snd = -1;
			for (int i = 0; i < f[1].n; i++) {
				jchar c = f[1].s[i];
				if (c == 'D') {
					e->flags |= F_DEMO;
				} else if (c == 'P' || c == 'S') {
					Str num = { f[1].s + i + 1, f[1].n - i - 1 };
					if (c == 'P')
						e->pic = str_int(num);
					else
						e->snd = str_int(num);
				}
			}
			e->ncol = k - 2;
			e->col = malloc(e->ncol * sizeof(Str));
			for (int i = 0; i < e->ncol; i++)
				e->col[i] = str_make(f[i + 2].s, f[i + 2].n);
		} else if (str_is(f[0], "T") && e != NULL) {
			e->par = realloc(e->par, (e->npar + 1) * sizeof(Str));
			e->par[e->npar++] = k > 1 ? str_make(f[1].s, f[1].n) : str_make(NULL, 0);
		} else if ((str_is(f[0], "PIC") || str_is(f[0], "SND")) && k >= 4) {
			blob_add(f[0].s[0] == 'P' ? &d->pics : &d->snds, str_int(f[1]), f[2], f[3]);
		}
	}
	free(text.s);
	for (int i = 0; i < d->nlist; i++) {
		List *li = &d->list[i];
		if (li->n > 1)
			qsort(li->e, li->n, sizeof(Entry), entry_cmp);
		for (int j = 0; j < li->n; j++)
			plain_text(d, li, &li->e[j]);
	}
	return d;
}

/* ---- instances and lists ---- */

static Inst *inst(int id)
{
	Inst *r = NULL;
	pthread_mutex_lock(&lock);
	if (id >= 0 && id < ninsts)
		r = insts[id];
	pthread_mutex_unlock(&lock);
	return r;
}

static void results_clear(Inst *in)
{
	for (int i = 0; i < in->nres; i++)
		free(in->res[i].idx);
	in->nres = 0;
}

static int list_count(Inst *in)
{
	return in->d->nlist + in->nres;
}

/* The static list that list l is, or that its results come from; -1 if l is no list. */
static int source_of(Inst *in, int l)
{
	if (l >= 0 && l < in->d->nlist)
		return l;
	if (l >= in->d->nlist && l < list_count(in))
		return in->res[l - in->d->nlist].src;
	return -1;
}

static Result *result_of(Inst *in, int l)
{
	return l >= in->d->nlist && l < list_count(in) ? &in->res[l - in->d->nlist] : NULL;
}

static int words_in(Inst *in, int l)
{
	Result *r = result_of(in, l);
	if (r != NULL)
		return r->n;
	return l >= 0 && l < in->d->nlist ? in->d->list[l].n : 0;
}

/* Entry i of list l, read through to the static entry of a result list. */
static Entry *entry_at(Inst *in, int l, int i, int *srcIdx)
{
	if (i < 0 || i >= words_in(in, l))
		return NULL;
	Result *r = result_of(in, l);
	int si = r != NULL ? r->idx[i] : i;
	if (srcIdx != NULL)
		*srcIdx = si;
	return &in->d->list[source_of(in, l)].e[si];
}

static int sorted(Inst *in, int l)
{
	Result *r = result_of(in, l);
	return r != NULL ? r->sorted : l >= 0 && l < in->d->nlist;
}

/* First entry of list l whose headword is >= q (case-insensitively), or the count. */
static int lower_bound(Inst *in, int l, const jchar *q, int qn)
{
	int lo = 0, hi = words_in(in, l);
	while (lo < hi) {
		int mid = (lo + hi) / 2;
		Entry *e = entry_at(in, l, mid, NULL);
		if (cmp_fold(e->col[0].s, e->col[0].n, q, qn) < 0)
			lo = mid + 1;
		else
			hi = mid;
	}
	return lo;
}

static int find_exact(Inst *in, int l, const jchar *q, int qn)
{
	int count = words_in(in, l);
	if (sorted(in, l)) {
		int i = lower_bound(in, l, q, qn);
		Entry *e = entry_at(in, l, i, NULL);
		return e != NULL && cmp_fold(e->col[0].s, e->col[0].n, q, qn) == 0 ? i : -1;
	}
	for (int i = 0; i < count; i++) {
		Entry *e = entry_at(in, l, i, NULL);
		if (cmp_fold(e->col[0].s, e->col[0].n, q, qn) == 0)
			return i;
	}
	return -1;
}

/* Lower bound in a sorted list, else the exact match; -1 when there is none. */
static int nearest(Inst *in, int l, const jchar *q, int qn)
{
	return sorted(in, l) ? lower_bound(in, l, q, qn) : find_exact(in, l, q, qn);
}

static int is_sep(jchar c)
{
	if (c < 0x80)
		return !((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '\'');
	return c == 0xA0 || c == 0xAB || c == 0xBB || c == 0xB7 || c == 0xD7 || c == 0xF7
		|| (c >= 0x2000 && c <= 0x206F) || (c >= 0x3000 && c <= 0x303F);
}

/* ---- article markup ---- */

typedef struct {
	JNIEnv *env;
	jobject thiz; /* NULL: only collect the plain text into plain */
	Buf *plain;
	Dict *d;
	int list, index; /* static list and entry shown, for links */
	int style, hides, failed;
	Buf text;
} Out;

static jstring jstr(JNIEnv *env, const jchar *s, int n)
{
	return (*env)->NewString(env, s, n);
}

static void call(Out *o, const char *name, const char *sig, ...)
{
	if (o->failed)
		return;
	JNIEnv *env = o->env;
	jclass cls = (*env)->GetObjectClass(env, o->thiz);
	jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
	if (m != NULL) {
		va_list ap;
		va_start(ap, sig);
		(*env)->CallVoidMethodV(env, o->thiz, m, ap);
		va_end(ap);
	}
	(*env)->DeleteLocalRef(env, cls);
	if ((*env)->ExceptionCheck(env))
		o->failed = 1;
}

static void flush(Out *o)
{
	if (o->text.n == 0)
		return;
	if (o->thiz == NULL) {
		buf_add(o->plain, o->text.s, o->text.n);
		buf_put(o->plain, ' ');
	} else {
		/* the Java side decodes "\%XX" and leaves '&' as it is */
		Buf t = { 0 };
		for (int i = 0; i < o->text.n; i++) {
			jchar c = o->text.s[i];
			if (c == '\\')
				buf_ascii(&t, "\\%5C");
			else if (c == '&')
				buf_ascii(&t, "&amp;");
			else
				buf_put(&t, c);
		}
		jstring s = jstr(o->env, t.s, t.n);
		call(o, "buildText", "(Ljava/lang/String;I)V", s, o->style);
		(*o->env)->DeleteLocalRef(o->env, s);
		free(t.s);
	}
	o->text.n = 0;
}

static void paragraph(Out *o, int close)
{
	flush(o);
	if (o->thiz != NULL)
		call(o, "buildParagraph", "(Ljava/lang/String;IIIIIIII)V", NULL, o->style, close, 0, 0, 0, 0, 0, 0);
}

static int link_style(Out *o)
{
	return o->d->nstyle > 2 ? 2 : o->style;
}

/* Emits label as a link to (list, index), or plain text when index is -1. */
static void link_to(Out *o, int list, int index, int self, const jchar *anchor, int an,
		const jchar *label, int ln)
{
	flush(o);
	if (o->thiz == NULL || index < 0) {
		buf_add(&o->text, label, ln);
		return;
	}
	JNIEnv *env = o->env;
	int style = o->style;
	jstring a = jstr(env, anchor, an);
	jstring t = jstr(env, label, ln);
	call(o, "buildLink", "(Ljava/lang/String;IIIILjava/lang/String;ILjava/lang/String;I)V",
			NULL, link_style(o), 0, list, index, a, 0, NULL, self);
	o->style = link_style(o);
	call(o, "buildText", "(Ljava/lang/String;I)V", t, o->style);
	o->style = style;
	call(o, "buildLink", "(Ljava/lang/String;IIIILjava/lang/String;ILjava/lang/String;I)V",
			NULL, link_style(o), 1, list, index, a, 0, NULL, self);
	(*env)->DeleteLocalRef(env, a);
	(*env)->DeleteLocalRef(env, t);
}

static int starts(const jchar *s, int n, const char *p)
{
	int k = strlen(p);
	if (n < k)
		return 0;
	for (int i = 0; i < k; i++)
		if (s[i] != (unsigned char) p[i])
			return 0;
	return 1;
}

static int index_of(const jchar *s, int n, jchar c)
{
	for (int i = 0; i < n; i++)
		if (s[i] == c)
			return i;
	return -1;
}

/* [[head]], [[head|label]], [[L:head|label]] */
static void markup_link(Out *o, const jchar *s, int n)
{
	int list = o->list, colon = index_of(s, n, ':');
	if (colon > 0) {
		Str num = { (jchar *) s, colon };
		int digits = 1;
		for (int i = 0; i < colon; i++)
			digits &= s[i] >= '0' && s[i] <= '9';
		if (digits) {
			list = str_int(num);
			s += colon + 1;
			n -= colon + 1;
		}
	}
	int bar = index_of(s, n, '|');
	int hn = bar < 0 ? n : bar;
	const jchar *label = bar < 0 ? s : s + bar + 1;
	int ln = bar < 0 ? n : n - bar - 1;
	int index = -1;
	if (list >= 0 && list < o->d->nlist) {
		List *l = &o->d->list[list];
		int lo = 0, hi = l->n;
		while (lo < hi) {
			int mid = (lo + hi) / 2;
			if (cmp_fold(l->e[mid].col[0].s, l->e[mid].col[0].n, s, hn) < 0)
				lo = mid + 1;
			else
				hi = mid;
		}
		if (lo < l->n && cmp_fold(l->e[lo].col[0].s, l->e[lo].col[0].n, s, hn) == 0)
			index = lo;
	}
	static const jchar none[1];
	link_to(o, list, index, 0, none, 0, label, ln);
}

static void hide(Out *o, int close, const jchar *caption, int cn)
{
	flush(o);
	if (o->thiz == NULL)
		return;
	jstring c = close ? NULL : jstr(o->env, caption, cn);
	call(o, "buildHideBlock", "(Ljava/lang/String;IILjava/lang/String;I)V", NULL, o->style, close, c, 0);
	if (c != NULL)
		(*o->env)->DeleteLocalRef(o->env, c);
	o->hides += close ? -1 : 1;
}

/* {s:N} {#name} {>name|label} {img:N[:W:H]} {snd:N} {xsnd:BASE:type:text} {ph:text} {hide:caption} {/hide} */
static int markup_command(Out *o, const jchar *s, int n)
{
	JNIEnv *env = o->env;
	if (starts(s, n, "s:")) {
		Str num = { (jchar *) s + 2, n - 2 };
		int st = str_int(num);
		flush(o);
		if (st >= 0 && st < o->d->nstyle)
			o->style = st;
	} else if (starts(s, n, "#")) {
		flush(o);
		if (o->thiz != NULL) {
			jstring a = jstr(env, s + 1, n - 1);
			call(o, "buildLabel", "(Ljava/lang/String;IILjava/lang/String;)V", NULL, o->style, 0, a);
			call(o, "buildLabel", "(Ljava/lang/String;IILjava/lang/String;)V", NULL, o->style, 1, a);
			(*env)->DeleteLocalRef(env, a);
		}
	} else if (starts(s, n, ">")) {
		int bar = index_of(s, n, '|');
		if (bar < 0)
			return 0;
		link_to(o, o->list, o->index, 1, s + 1, bar - 1, s + bar + 1, n - bar - 1);
	} else if (starts(s, n, "img:")) {
		int v[3] = { -1, -1, -1 }, k = 0, p = 4;
		for (int i = 4; i <= n && k < 3; i++) {
			if (i == n || s[i] == ':') {
				Str num = { (jchar *) s + p, i - p };
				v[k++] = str_int(num);
				p = i + 1;
			}
		}
		flush(o);
		if (o->thiz != NULL) {
			jstring alt = (*env)->NewStringUTF(env, "");
			call(o, "buildImage", "(IIIIIIIILjava/lang/String;IILjava/lang/String;II)V",
					o->style, v[0], -1, 0, v[1], v[2], 0, 0, NULL, 0, 0, alt, 0, 0);
			(*env)->DeleteLocalRef(env, alt);
		}
	} else if (starts(s, n, "snd:")) {
		Str num = { (jchar *) s + 4, n - 4 };
		flush(o);
		if (o->thiz != NULL)
			call(o, "buildSound", "(IIILjava/lang/String;IILjava/lang/String;)V",
					o->style, str_int(num), 0, NULL, 0, 0, NULL);
	} else if (starts(s, n, "xsnd:")) {
		/* a sound of a sound base: its id in engine order, list 0, sound type and word */
		const jchar *p = s + 5;
		int rest = n - 5, c1 = index_of(p, rest, ':');
		if (c1 != 4)
			return 0;
		int c2 = index_of(p + 5, rest - 5, ':');
		if (c2 < 0)
			return 0;
		Str base = { (jchar *) p, 4 };
		flush(o);
		if (o->thiz != NULL) {
			jstring type = jstr(env, p + 5, c2);
			jstring word = jstr(env, p + 6 + c2, rest - 6 - c2);
			call(o, "buildSound", "(IIILjava/lang/String;IILjava/lang/String;)V",
					o->style, 0, 0, type, lang_code(base), 0, word);
			(*env)->DeleteLocalRef(env, type);
			(*env)->DeleteLocalRef(env, word);
		}
	} else if (starts(s, n, "ph:")) {
		flush(o);
		if (o->thiz == NULL) {
			buf_add(&o->text, s + 3, n - 3);
		} else {
			jstring t = jstr(env, s + 3, n - 3);
			call(o, "buildPhonetic", "(Ljava/lang/String;I)V", t, o->style);
			(*env)->DeleteLocalRef(env, t);
		}
	} else if (starts(s, n, "hide:")) {
		hide(o, 0, s + 5, n - 5);
	} else if (n == 5 && starts(s, n, "/hide")) {
		if (o->hides > 0)
			hide(o, 1, NULL, 0);
	} else {
		return 0;
	}
	return 1;
}

static void markup(Out *o, const jchar *s, int n)
{
	for (int i = 0; i < n && !o->failed; i++) {
		jchar c = s[i];
		if (c == '\\' && i + 1 < n) {
			c = s[++i];
			buf_put(&o->text, c == 'n' ? '\n' : c == 't' ? '\t' : c);
		} else if (c == '[' && i + 1 < n && s[i + 1] == '[') {
			int e = i + 2;
			while (e + 1 < n && !(s[e] == ']' && s[e + 1] == ']'))
				e++;
			if (e + 1 >= n) {
				buf_put(&o->text, c);
				continue;
			}
			markup_link(o, s + i + 2, e - i - 2);
			i = e + 1;
		} else if (c == '{') {
			int e = i + 1 + index_of(s + i + 1, n - i - 1, '}');
			if (e <= i || !markup_command(o, s + i + 1, e - i - 1)) {
				buf_put(&o->text, c);
				continue;
			}
			i = e;
		} else {
			buf_put(&o->text, c);
		}
	}
	flush(o);
	while (o->hides > 0 && !o->failed)
		hide(o, 1, NULL, 0);
}

/* Full-text search text of an entry: its columns and article text, folded, one space between words. */
static void plain_text(Dict *d, List *l, Entry *e)
{
	Buf all = { 0 };
	Out o = { 0 };
	o.d = d;
	o.plain = &all;
	o.list = l - d->list;
	for (int i = 0; i < e->ncol; i++) {
		buf_add(&all, e->col[i].s, e->col[i].n);
		buf_put(&all, ' ');
	}
	for (int i = 0; i < e->npar; i++)
		markup(&o, e->par[i].s, e->par[i].n);
	free(o.text.s);
	Buf w = { 0 };
	buf_put(&w, ' ');
	for (int i = 0; i < all.n; i++) {
		if (!is_sep(all.s[i]))
			buf_put(&w, fold(all.s[i]));
		else if (w.s[w.n - 1] != ' ')
			buf_put(&w, ' ');
	}
	if (w.s[w.n - 1] != ' ')
		buf_put(&w, ' ');
	e->plain.s = w.s;
	e->plain.n = w.n;
	free(all.s);
}

/* ---- searches ---- */

static Result *new_result(Inst *in, int src)
{
	if (in->nres >= MAX_RESULTS)
		return NULL;
	if (in->nres == 0)
		in->saved = in->cur;
	Result *r = &in->res[in->nres++];
	memset(r, 0, sizeof(Result));
	r->src = src;
	r->sorted = 1;
	in->cur = in->d->nlist + in->nres - 1;
	in->word = -1;
	return r;
}

static void result_add(Result *r, int idx)
{
	if (r->n == r->cap) {
		r->cap = r->cap ? r->cap * 2 : 16;
		r->idx = realloc(r->idx, r->cap * sizeof(int));
	}
	r->idx[r->n++] = idx;
}

static int glob(const jchar *p, int pn, const jchar *s, int sn)
{
	int pi = 0, si = 0, star = -1, mark = 0;
	while (si < sn) {
		if (pi < pn && (p[pi] == '?' || (p[pi] != '*' && fold(p[pi]) == fold(s[si])))) {
			pi++;
			si++;
		} else if (pi < pn && p[pi] == '*') {
			star = pi++;
			mark = si;
		} else if (star >= 0) {
			pi = star + 1;
			si = ++mark;
		} else {
			return 0;
		}
	}
	while (pi < pn && p[pi] == '*')
		pi++;
	return pi == pn;
}

#define MAX_DIST 64

static int distance(const jchar *a, int an, const jchar *b, int bn)
{
	int row[MAX_DIST + 1];
	if (an > MAX_DIST)
		an = MAX_DIST;
	if (bn > MAX_DIST)
		bn = MAX_DIST;
	for (int j = 0; j <= bn; j++)
		row[j] = j;
	for (int i = 1; i <= an; i++) {
		int diag = row[0];
		row[0] = i;
		for (int j = 1; j <= bn; j++) {
			int up = row[j];
			int v = diag + (fold(a[i - 1]) != fold(b[j - 1]));
			if (up + 1 < v)
				v = up + 1;
			if (row[j - 1] + 1 < v)
				v = row[j - 1] + 1;
			row[j] = v;
			diag = up;
		}
	}
	return row[bn];
}

/* True when the folded word w (length wn) is one of the words of plain. */
static int has_word(Str plain, const jchar *w, int wn)
{
	for (int i = 0; i + wn + 1 < plain.n; i++) {
		if (plain.s[i] != ' ' || plain.s[i + wn + 1] != ' ')
			continue;
		if (memcmp(plain.s + i + 1, w, wn * sizeof(jchar)) == 0)
			return 1;
	}
	return 0;
}

typedef struct { int dist, idx; } Ranked;

static int ranked_cmp(const void *a, const void *b)
{
	const Ranked *x = a, *y = b;
	return x->dist != y->dist ? x->dist - y->dist : x->idx - y->idx;
}

enum { S_WILDCARD, S_SPELLING, S_FULLTEXT, S_FUZZY };

/* Runs one search over the static list behind the current list into a new result list. */
static int search(JNIEnv *env, jint id, jstring query, int kind, int max)
{
	Inst *in = inst(id);
	if (in == NULL)
		return -1;
	int src = source_of(in, in->cur);
	if (src < 0)
		return -1;
	int qn;
	jchar *q = jstr_get(env, query, &qn);
	Result *r = new_result(in, src);
	if (r == NULL) {
		free(q);
		return -1;
	}
	List *l = &in->d->list[src];
	if (max <= 0)
		max = l->n;
	if (kind == S_WILDCARD) {
		for (int i = 0; i < l->n && r->n < max; i++) {
			Str w = l->e[i].col[0];
			for (int a = 0; a <= qn; a++) { /* '|' separates alternatives */
				int b = a;
				while (b < qn && q[b] != '|')
					b++;
				if (glob(q + a, b - a, w.s, w.n)) {
					result_add(r, i);
					break;
				}
				a = b;
			}
		}
	} else if (kind == S_FULLTEXT) {
		Buf words = { 0 };
		for (int i = 0; i < qn; i++)
			buf_put(&words, is_sep(q[i]) ? ' ' : fold(q[i]));
		for (int i = 0; i < l->n && r->n < max; i++) {
			int all = 0, ok = 1;
			for (int a = 0; a < words.n && ok; a++) {
				if (words.s[a] == ' ')
					continue;
				int b = a;
				while (b < words.n && words.s[b] != ' ')
					b++;
				ok = has_word(l->e[i].plain, words.s + a, b - a);
				all = 1;
				a = b;
			}
			if (ok && all)
				result_add(r, i);
		}
		free(words.s);
	} else {
		/* spelling: all words within 1 (short) or 2 edits, in list order; fuzzy: the max nearest */
		int limit = kind == S_SPELLING ? (qn <= 4 ? 1 : 2) : (qn / 3 > 2 ? qn / 3 : 2);
		Ranked *rk = malloc((l->n + 1) * sizeof(Ranked));
		int k = 0;
		for (int i = 0; i < l->n; i++) {
			int dist = distance(q, qn, l->e[i].col[0].s, l->e[i].col[0].n);
			if (dist <= limit) {
				rk[k].dist = kind == S_SPELLING ? 0 : dist;
				rk[k++].idx = i;
			}
		}
		qsort(rk, k, sizeof(Ranked), ranked_cmp);
		for (int i = 0; i < k && r->n < max; i++)
			result_add(r, rk[i].idx);
		r->sorted = kind == S_SPELLING;
		free(rk);
	}
	free(q);
	return 0;
}

/* ---- natives ---- */

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_evrivo_jni_engine_Native_##name

NATIVE(jint, open)(JNIEnv *env, jobject thiz, jstring dir, jstring name, jint id, jstring details, jlong origin)
{
	(void) thiz; (void) details; (void) origin;
	if (dir == NULL || name == NULL || id < 0)
		return -1;
	const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	char *path = malloc(strlen(d) + strlen(n) + 8);
	sprintf(path, "%s%s.sdc", d, n);
	(*env)->ReleaseStringUTFChars(env, dir, d);
	(*env)->ReleaseStringUTFChars(env, name, n);
	Dict *dict = dict_load(path);
	free(path);
	if (dict == NULL)
		return 1;
	Inst *in = calloc(1, sizeof(Inst));
	in->d = dict;
	in->word = -1;
	in->mode = MODE_DEMO;
	pthread_mutex_lock(&lock);
	if (id >= ninsts) {
		insts = realloc(insts, (id + 1) * sizeof(Inst *));
		memset(insts + ninsts, 0, (id + 1 - ninsts) * sizeof(Inst *));
		ninsts = id + 1;
	}
	Inst *old = insts[id];
	insts[id] = in;
	pthread_mutex_unlock(&lock);
	if (old != NULL) {
		results_clear(old);
		dict_free(old->d);
		free(old);
	}
	return 0;
}

NATIVE(void, close)(JNIEnv *env, jobject thiz, jint id)
{
	(void) env; (void) thiz;
	Inst *old = NULL;
	pthread_mutex_lock(&lock);
	if (id >= 0 && id < ninsts) {
		old = insts[id];
		insts[id] = NULL;
	}
	pthread_mutex_unlock(&lock);
	if (old != NULL) {
		results_clear(old);
		dict_free(old->d);
		free(old);
	}
}

NATIVE(jint, getNumberOfList)(JNIEnv *env, jobject thiz, jint id)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	return in ? list_count(in) : 0;
}

NATIVE(jint, setCurrentWordlist)(JNIEnv *env, jobject thiz, jint id, jint l)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	if (in == NULL || l < 0 || l >= list_count(in))
		return -1;
	in->cur = l;
	in->word = -1;
	return 0;
}

NATIVE(jint, getCurrentWordList)(JNIEnv *env, jobject thiz, jint id)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	return in ? in->cur : -1;
}

/* 10: from-language, 11: to-language (engine order), 12: list type */
NATIVE(jint, getListHeaderInt)(JNIEnv *env, jobject thiz, jint id, jint l, jint param)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	int src = in ? source_of(in, l) : -1;
	if (src < 0)
		return 0;
	List *li = &in->d->list[src];
	switch (param) {
	case 10: return li->from;
	case 11: return li->to;
	case 12: return l == src ? li->type : TYPE_SEARCH;
	}
	return 0;
}

NATIVE(jstring, getListHeaderString)(JNIEnv *env, jobject thiz, jint id, jint l, jint valueId, jint param)
{
	(void) thiz; (void) valueId; (void) param;
	Inst *in = inst(id);
	int src = in ? source_of(in, l) : -1;
	if (src < 0)
		return (*env)->NewStringUTF(env, "");
	Str name = in->d->list[src].name;
	return jstr(env, name.s, name.n);
}

NATIVE(jboolean, isFullTextSearchList)(JNIEnv *env, jobject thiz, jint id, jint l)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	return in && l >= 0 && l < in->d->nlist && in->d->list[l].fts;
}

NATIVE(jboolean, isListSorted)(JNIEnv *env, jobject thiz, jint id, jint l)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	return in && l >= 0 && l < in->d->nlist;
}

/* The lists have no catalogues (sub-levels). */
NATIVE(jboolean, hasHierarchy)(JNIEnv *env, jobject thiz, jint id, jint index)
{
	(void) env; (void) thiz; (void) id; (void) index;
	return JNI_FALSE;
}

NATIVE(jint, setCatalog)(JNIEnv *env, jobject thiz, jint id, jint index)
{
	(void) env; (void) thiz; (void) id; (void) index;
	return 0;
}

NATIVE(jobject, getCurrentPath)(JNIEnv *env, jobject thiz, jint id)
{
	(void) thiz; (void) id;
	jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
	return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

NATIVE(void, resetSearch)(JNIEnv *env, jobject thiz, jint id)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	if (in == NULL)
		return;
	if (in->cur >= in->d->nlist) {
		in->cur = in->saved >= 0 && in->saved < in->d->nlist ? in->saved : 0;
		in->word = -1;
	}
	results_clear(in);
}

NATIVE(jint, getNumberOfWords)(JNIEnv *env, jobject thiz, jint id)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	return in ? words_in(in, in->cur) : 0;
}

NATIVE(jint, getRealVariantIndexByTypeVariant)(JNIEnv *env, jobject thiz, jint id, jint type)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	int src = in ? source_of(in, in->cur) : -1;
	if (src < 0)
		return -1;
	List *l = &in->d->list[src];
	for (int i = 0; i < l->nvar; i++)
		if (l->var[i] == type)
			return i;
	return -1;
}

NATIVE(jstring, getWordByIndex)(JNIEnv *env, jobject thiz, jint id, jint index, jint column)
{
	(void) thiz;
	Inst *in = inst(id);
	Entry *e = in ? entry_at(in, in->cur, index, NULL) : NULL;
	if (e == NULL)
		return NULL;
	in->word = index;
	if (column < 0 || column >= e->ncol)
		return NULL;
	return jstr(env, e->col[column].s, e->col[column].n);
}

static jint lookup(JNIEnv *env, jint id, jint l, jstring query, int clamp)
{
	Inst *in = inst(id);
	if (in == NULL || query == NULL || l < 0 || l >= list_count(in))
		return -1;
	int count = words_in(in, l), qn;
	jchar *q = jstr_get(env, query, &qn);
	int i = nearest(in, l, q, qn);
	free(q);
	if (i >= count)
		i = clamp ? count - 1 : -1;
	if (i < 0 && clamp && count > 0 && !sorted(in, l))
		i = 0;
	return i;
}

NATIVE(jint, getWordByText)(JNIEnv *env, jobject thiz, jint id, jstring query)
{
	(void) thiz;
	Inst *in = inst(id);
	jint i = in ? lookup(env, id, in->cur, query, 0) : -1;
	if (i >= 0)
		in->word = i;
	return i;
}

NATIVE(jint, getMostSimilarWordByText)(JNIEnv *env, jobject thiz, jint id, jstring query)
{
	(void) thiz;
	Inst *in = inst(id);
	jint i = in ? lookup(env, id, in->cur, query, 1) : -1;
	if (i >= 0)
		in->word = i;
	return i;
}

NATIVE(jint, getScrollIndex)(JNIEnv *env, jobject thiz, jint id, jint l, jstring query)
{
	(void) thiz;
	return lookup(env, id, l, query, 1);
}

NATIVE(jint, getCurrentGlobalIndex)(JNIEnv *env, jobject thiz, jint id)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	return in ? in->word : -1;
}

NATIVE(jint, getRealListIndex)(JNIEnv *env, jobject thiz, jint id, jint index)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	if (in == NULL || index < 0 || index >= words_in(in, in->cur))
		return -1;
	return source_of(in, in->cur);
}

NATIVE(jint, getRealGlobalIndex)(JNIEnv *env, jobject thiz, jint id, jint index)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	int si = -1;
	if (in == NULL || entry_at(in, in->cur, index, &si) == NULL)
		return -1;
	return si;
}

NATIVE(jint, getCurrentWordSoundIndex)(JNIEnv *env, jobject thiz, jint id)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	Entry *e = in ? entry_at(in, in->cur, in->word, NULL) : NULL;
	return e ? e->snd : -1;
}

NATIVE(jint, getCurrentWordPictureIndex)(JNIEnv *env, jobject thiz, jint id)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	Entry *e = in ? entry_at(in, in->cur, in->word, NULL) : NULL;
	return e ? e->pic : -1;
}

NATIVE(jint, getIdByLink)(JNIEnv *env, jobject thiz, jint id, jint l, jint word, jint type)
{
	(void) env; (void) thiz; (void) type;
	Inst *in = inst(id);
	return in && l >= 0 && l < list_count(in) && word >= 0 && word < words_in(in, l) ? word : -1;
}

/* The Java side prefers its own "*text*" when no engine query is given. */
NATIVE(jstring, prepareQueryForWildCardSearch)(JNIEnv *env, jobject thiz, jint id, jstring query, jint relevance)
{
	(void) env; (void) thiz; (void) id; (void) query; (void) relevance;
	return NULL;
}

NATIVE(jstring, prepareQueryForFullTextSearch)(JNIEnv *env, jobject thiz, jint id, jstring query, jint mode, jobject morpho)
{
	(void) env; (void) thiz; (void) id; (void) query; (void) mode; (void) morpho;
	return NULL;
}

NATIVE(jobjectArray, prepareQueryForSortingSearchResults)(JNIEnv *env, jobject thiz, jint id, jstring query, jobject sorter)
{
	(void) env; (void) thiz; (void) id; (void) query; (void) sorter;
	return NULL;
}

NATIVE(jint, doWildCardSearch)(JNIEnv *env, jobject thiz, jint id, jstring pattern, jint max)
{
	int rc = search(env, id, pattern, S_WILDCARD, max);
	if (rc == 0) {
		/* the search is done: -2 lets the Java side finish the query */
		jclass cls = (*env)->GetObjectClass(env, thiz);
		jmethodID m = (*env)->GetMethodID(env, cls, "doUpdateSearch", "(II)Z");
		if (m != NULL)
			(*env)->CallBooleanMethod(env, thiz, m, -2, 0);
		(*env)->DeleteLocalRef(env, cls);
	}
	return rc;
}

NATIVE(jint, doSpellingSearch)(JNIEnv *env, jobject thiz, jint id, jstring query)
{
	(void) thiz;
	return search(env, id, query, S_SPELLING, 0);
}

NATIVE(jint, doFullTextSearch)(JNIEnv *env, jobject thiz, jint id, jstring query, jint max)
{
	(void) thiz;
	return search(env, id, query, S_FULLTEXT, max);
}

NATIVE(jint, doFuzzySearch)(JNIEnv *env, jobject thiz, jint id, jstring query, jint count, jint couples)
{
	(void) thiz; (void) couples;
	return search(env, id, query, S_FUZZY, count);
}

/* Puts exact matches of query first, then words starting with it, keeping the order otherwise. */
NATIVE(jint, sortSearchListRelevant)(JNIEnv *env, jobject thiz, jint id, jint l, jstring query, jobjectArray results, jint mode)
{
	(void) thiz; (void) results; (void) mode;
	Inst *in = inst(id);
	Result *r = in ? result_of(in, l) : NULL;
	if (r == NULL || query == NULL)
		return 0;
	int qn;
	jchar *q = jstr_get(env, query, &qn);
	Ranked *rk = malloc((r->n + 1) * sizeof(Ranked));
	List *src = &in->d->list[r->src];
	for (int i = 0; i < r->n; i++) {
		Str w = src->e[r->idx[i]].col[0];
		rk[i].idx = r->idx[i];
		rk[i].dist = cmp_fold(w.s, w.n, q, qn) == 0 ? 0 : w.n >= qn && cmp_fold(w.s, qn, q, qn) == 0 ? 1 : 2;
		rk[i].dist = rk[i].dist * (r->n + 1) + i;
	}
	qsort(rk, r->n, sizeof(Ranked), ranked_cmp);
	for (int i = 0; i < r->n; i++)
		r->idx[i] = rk[i].idx;
	r->sorted = 0;
	free(rk);
	free(q);
	return 0;
}

NATIVE(jint, recognizeLanguage)(JNIEnv *env, jobject thiz, jint id, jstring query)
{
	(void) thiz;
	Inst *in = inst(id);
	if (in == NULL || query == NULL)
		return -1;
	int qn, lang = -1;
	jchar *q = jstr_get(env, query, &qn);
	for (int l = 0; l < in->d->nlist && lang == -1; l++)
		if (in->d->list[l].type == TYPE_DICTIONARY && find_exact(in, l, q, qn) >= 0)
			lang = in->d->list[l].from;
	free(q);
	return lang;
}

/* Makes current a dictionary list that holds the word, the current one first. */
NATIVE(jboolean, switchDirection)(JNIEnv *env, jobject thiz, jint id, jstring word)
{
	(void) thiz;
	Inst *in = inst(id);
	if (in == NULL || word == NULL)
		return JNI_FALSE;
	int qn, found = -1, cur = source_of(in, in->cur);
	jchar *q = jstr_get(env, word, &qn);
	if (cur >= 0 && in->d->list[cur].type == TYPE_DICTIONARY && find_exact(in, cur, q, qn) >= 0)
		found = cur;
	for (int l = 0; l < in->d->nlist && found < 0; l++)
		if (in->d->list[l].type == TYPE_DICTIONARY && find_exact(in, l, q, qn) >= 0)
			found = l;
	free(q);
	if (found < 0)
		return JNI_FALSE;
	if (found != cur) {
		in->cur = found;
		in->word = -1;
	}
	return JNI_TRUE;
}

NATIVE(jint, getLanguageFrom)(JNIEnv *env, jobject thiz, jint id)
{
	(void) env; (void) thiz;
	Inst *in = inst(id);
	int src = in ? source_of(in, in->cur) : -1;
	return src < 0 ? 0 : in->d->list[src].from;
}

static int cmp_strings(JNIEnv *env, jstring a, jstring b, int folded)
{
	if (a == NULL || b == NULL)
		return (a != NULL) - (b != NULL);
	int an, bn, r = 0;
	jchar *x = jstr_get(env, a, &an), *y = jstr_get(env, b, &bn);
	if (folded) {
		r = cmp_fold(x, an, y, bn);
	} else {
		for (int i = 0; i < an && i < bn && r == 0; i++)
			r = x[i] == y[i] ? 0 : x[i] < y[i] ? -1 : 1;
		if (r == 0)
			r = an < bn ? -1 : an > bn;
	}
	free(x);
	free(y);
	return r;
}

/* The third argument is the instance id (JNIEngine.compareStringsIgnoreCase). */
NATIVE(jint, strICmp)(JNIEnv *env, jobject thiz, jstring a, jstring b, jint id)
{
	(void) thiz; (void) id;
	return cmp_strings(env, a, b, 1);
}

NATIVE(jint, strCmpA)(JNIEnv *env, jobject thiz, jstring a, jstring b)
{
	(void) thiz;
	return cmp_strings(env, a, b, 0);
}

NATIVE(jboolean, isSeparator)(JNIEnv *env, jobject thiz, jint id, jint c)
{
	(void) env; (void) thiz; (void) id;
	return is_sep((jchar) c);
}

NATIVE(jobject, getStyleInfo)(JNIEnv *env, jobject thiz, jint id)
{
	(void) thiz;
	Inst *in = inst(id);
	jclass al = (*env)->FindClass(env, "java/util/ArrayList");
	jobject list = (*env)->NewObject(env, al, (*env)->GetMethodID(env, al, "<init>", "()V"));
	jmethodID add = (*env)->GetMethodID(env, al, "add", "(Ljava/lang/Object;)Z");
	jclass sc = (*env)->FindClass(env, "com/evrivo/translation/SldStyleInfo");
	if (in == NULL || sc == NULL)
		return sc == NULL ? NULL : list;
	jmethodID init = (*env)->GetMethodID(env, sc, "<init>", "()V");
	const char *setters[] = { "setLanguage", "setColor", "setColorAlpha", "setBackgroundColor",
		"setBackgroundColorAlpha", "setBold", "setItalic", "setUnderline", "setStrikethrough",
		"setTextSize", "setLevel" };
	jmethodID set[11];
	for (int i = 0; i < 11; i++)
		set[i] = (*env)->GetMethodID(env, sc, setters[i], "(I)V");
	jmethodID visible = (*env)->GetMethodID(env, sc, "setVisible", "(Z)V");
	if ((*env)->ExceptionCheck(env))
		return NULL;
	for (int i = 0; i < in->d->nstyle; i++) {
		Style *s = &in->d->style[i];
		int v[11] = { s->lang, s->color < 0 ? 0 : s->color, 255, s->bg, s->bg < 0 ? 0 : 255,
			s->bold, s->italic, s->underline, s->strike, s->size, s->level };
		jobject o = (*env)->NewObject(env, sc, init);
		for (int k = 0; k < 11; k++)
			(*env)->CallVoidMethod(env, o, set[k], v[k]);
		(*env)->CallVoidMethod(env, o, visible, JNI_TRUE);
		(*env)->CallBooleanMethod(env, list, add, o);
		(*env)->DeleteLocalRef(env, o);
	}
	return list;
}

NATIVE(jboolean, setLocalization)(JNIEnv *env, jobject thiz, jint id, jint language)
{
	(void) env; (void) thiz; (void) id; (void) language;
	return JNI_TRUE;
}

/* Licence: no serial is ever accepted and nothing is ever registered. */
NATIVE(jboolean, isSerialCorrect)(JNIEnv *env, jclass cls, jstring serial)
{
	(void) env; (void) cls; (void) serial;
	return JNI_FALSE;
}

NATIVE(jboolean, registerDictionary)(JNIEnv *env, jobject thiz, jint id, jstring serial)
{
	(void) env; (void) thiz; (void) id; (void) serial;
	return JNI_FALSE;
}

NATIVE(jboolean, isDictionaryRegistered)(JNIEnv *env, jobject thiz, jint id)
{
	(void) env; (void) thiz; (void) id;
	return JNI_FALSE;
}

/* A mode above demo needs a registered dictionary, and none ever is: every instance stays in demo mode. */
NATIVE(void, setRegistrationMode)(JNIEnv *env, jobject thiz, jint id, jint mode)
{
	(void) env; (void) thiz; (void) mode;
	Inst *in = inst(id);
	if (in != NULL)
		in->mode = MODE_DEMO;
}

/* flagTranslation(0), the entry's blocks (or buildWrong for a locked entry in demo mode), flagTranslation(65535). */
NATIVE(jint, translateWord)(JNIEnv *env, jobject thiz, jint id, jint index)
{
	Inst *in = inst(id);
	Out o = { 0 };
	o.env = env;
	o.thiz = thiz;
	o.style = 0;
	call(&o, "flagTranslation", "(I)V", 0);
	int si = -1;
	Entry *e = in ? entry_at(in, in->cur, index, &si) : NULL;
	if (e == NULL) {
		paragraph(&o, 0);
		paragraph(&o, 1);
	} else if (in->mode == MODE_DEMO && !(e->flags & F_DEMO)) {
		call(&o, "buildWrong", "()V");
	} else {
		o.d = in->d;
		o.list = source_of(in, in->cur);
		o.index = si;
		paragraph(&o, 0);
		buf_add(&o.text, e->col[0].s, e->col[0].n);
		paragraph(&o, 1);
		for (int i = 0; i < e->npar && !o.failed; i++) {
			o.style = o.d->nstyle > 1 ? 1 : 0;
			paragraph(&o, 0);
			markup(&o, e->par[i].s, e->par[i].n);
			o.style = o.d->nstyle > 1 ? 1 : 0;
			paragraph(&o, 1);
		}
	}
	call(&o, "flagTranslation", "(I)V", 65535);
	free(o.text.s);
	return e == NULL ? -1 : 0;
}

NATIVE(jbyteArray, getWordPicture)(JNIEnv *env, jobject thiz, jint id, jint index, jint encoder)
{
	(void) thiz; (void) encoder;
	Inst *in = inst(id);
	Blob *b = in ? blob_find(&in->d->pics, index) : NULL;
	if (b == NULL)
		return NULL;
	jbyteArray a = (*env)->NewByteArray(env, b->len);
	(*env)->SetByteArrayRegion(env, a, 0, b->len, (jbyte *) b->data);
	return a;
}

static int svg_size(const unsigned char *p, int n, const char *attr)
{
	int k = strlen(attr);
	for (int i = 0; i + k + 2 < n; i++)
		if ((i == 0 || p[i - 1] == ' ') && memcmp(p + i, attr, k) == 0 && p[i + k] == '=')
			return atoi((const char *) p + i + k + 2);
	return 0;
}

/* {kind, width, height}: kind 0 PNG, 1 SVG, 0xFFFF unknown. */
NATIVE(jintArray, GetPictureInfo)(JNIEnv *env, jobject thiz, jint id, jint index, jint number)
{
	(void) thiz; (void) number;
	Inst *in = inst(id);
	Blob *b = in ? blob_find(&in->d->pics, index) : NULL;
	if (b == NULL)
		return NULL;
	jint v[3] = { 0xFFFF, 0, 0 };
	if (b->len >= 24 && memcmp(b->data, "\x89PNG", 4) == 0) {
		v[0] = 0;
		v[1] = b->data[16] << 24 | b->data[17] << 16 | b->data[18] << 8 | b->data[19];
		v[2] = b->data[20] << 24 | b->data[21] << 16 | b->data[22] << 8 | b->data[23];
	} else if (b->len > 4) {
		char *t = malloc(b->len + 1);
		memcpy(t, b->data, b->len);
		t[b->len] = 0;
		char *svg = strstr(t, "<svg");
		if (svg != NULL) {
			int rest = b->len - (svg - t);
			char *end = memchr(svg, '>', rest);
			int tag = end ? end - svg : rest;
			v[0] = 1;
			v[1] = svg_size((unsigned char *) svg, tag, "width");
			v[2] = svg_size((unsigned char *) svg, tag, "height");
		}
		free(t);
	}
	jintArray a = (*env)->NewIntArray(env, 3);
	(*env)->SetIntArrayRegion(env, a, 0, 3, v);
	return a;
}

/* Finds the 16-bit mono PCM samples and the rate of a WAV file. */
static int wav_pcm(const unsigned char *w, int n, int *off, int *len, int *rate)
{
	int fmt = 0;
	*len = -1;
	if (n < 12 || memcmp(w, "RIFF", 4) != 0 || memcmp(w + 8, "WAVE", 4) != 0)
		return 0;
	for (int p = 12; p + 8 <= n;) {
		unsigned size = le32(w + p + 4);
		int body = p + 8;
		if (memcmp(w + p, "fmt ", 4) == 0 && body + 16 <= n) {
			fmt = (w[body] | w[body + 1] << 8) == 1 && (w[body + 2] | w[body + 3] << 8) == 1
				&& (w[body + 14] | w[body + 15] << 8) == 16;
			*rate = le32(w + body + 4);
		} else if (memcmp(w + p, "data", 4) == 0) {
			*off = body;
			*len = (size > (unsigned) (n - body) ? n - body : (int) size) & ~1;
		}
		if (size > (unsigned) n)
			break;
		p = body + size + (size & 1);
	}
	return fmt && *len >= 0;
}

/* Plays the buffer given by setSpeexBuffer if there is one, else sound index of the base. */
NATIVE(jint, playSoundByIndex)(JNIEnv *env, jobject thiz, jint id, jint index, jint volume, jint offset, jint length)
{
	(void) volume; (void) offset; (void) length;
	unsigned char *data = NULL;
	int n = 0, own = 0;
	pthread_mutex_lock(&lock);
	if (pending != NULL) {
		data = pending;
		n = npending;
		pending = NULL;
		own = 1;
	}
	pthread_mutex_unlock(&lock);
	Inst *in = inst(id);
	if (data == NULL) {
		Blob *b = in ? blob_find(&in->d->snds, index) : NULL;
		if (b != NULL) {
			data = b->data;
			n = b->len;
		}
	}
	int off = 0, len = 0, rate = 0, rc = -1;
	if (data != NULL && wav_pcm(data, n, &off, &len, &rate)) {
		jbyteArray a = (*env)->NewByteArray(env, len);
		(*env)->SetByteArrayRegion(env, a, 0, len, (jbyte *) data + off);
		jclass cls = (*env)->GetObjectClass(env, thiz);
		jmethodID m = (*env)->GetMethodID(env, cls, "buildSound", "([BII)V");
		if (m != NULL)
			(*env)->CallVoidMethod(env, thiz, m, a, rate, 0);
		rc = 0;
	}
	if (own)
		free(data);
	return rc;
}

NATIVE(void, setSpeexBuffer)(JNIEnv *env, jobject thiz, jbyteArray data, jint length)
{
	(void) thiz;
	if (data == NULL)
		return;
	int n = (*env)->GetArrayLength(env, data);
	if (length >= 0 && length < n)
		n = length;
	unsigned char *copy = malloc(n ? n : 1);
	(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) copy);
	pthread_mutex_lock(&lock);
	free(pending);
	pending = copy;
	npending = n;
	pthread_mutex_unlock(&lock);
}

/* Sound index of the word in the current list of a sound base, -1 if it has none. */
NATIVE(jint, getSoundIndexByText)(JNIEnv *env, jobject thiz, jint id, jstring word)
{
	(void) thiz;
	Inst *in = inst(id);
	if (in == NULL || word == NULL)
		return -1;
	int qn;
	jchar *q = jstr_get(env, word, &qn);
	Entry *e = entry_at(in, in->cur, find_exact(in, in->cur, q, qn), NULL);
	free(q);
	return e ? e->snd : -1;
}

/*
 * CRC-32 (reflected, polynomial 0xEDB88320) of count bytes of data, continuing the running value
 * crc without pre- or post-inversion: the caller starts from 0xFFFFFFFF and inverts at the end
 * (CRCManager). The argument names in Native.java are shifted: the Java callers pass (data,
 * byte count, running CRC, flag) through JNIEngine.computeCrc32.
 */
NATIVE(jint, CRC32)(JNIEnv *env, jobject thiz, jbyteArray data, jint count, jint crc, jboolean flag)
{
	(void) thiz; (void) flag;
	if (data == NULL || count <= 0)
		return crc;
	int n = (*env)->GetArrayLength(env, data);
	if (count < n)
		n = count;
	jbyte *p = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
	unsigned c = (unsigned) crc;
	for (int i = 0; i < n; i++)
		c = crc_table[(c ^ (unsigned char) p[i]) & 0xFF] ^ (c >> 8);
	(*env)->ReleasePrimitiveArrayCritical(env, data, p, JNI_ABORT);
	return (jint) c;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void) vm; (void) reserved;
	for (unsigned i = 0; i < 256; i++) {
		unsigned c = i;
		for (int k = 0; k < 8; k++)
			c = c & 1 ? 0xEDB88320u ^ (c >> 1) : c >> 1;
		crc_table[i] = c;
	}
	return JNI_VERSION_1_6;
}
