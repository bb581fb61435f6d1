/*
 * Stand-in support: a small JSON reader (objects, arrays, strings with escapes, numbers, true,
 * false, null) for the native engine stand-in, which reads the same CMS document the app parses.
 */
#ifndef PMP_JSON_H
#define PMP_JSON_H

#include <stdlib.h>
#include <string.h>

enum { J_NULL, J_BOOL, J_NUM, J_STR, J_ARR, J_OBJ };

typedef struct JVal {
    int type;
    double num;
    char *str;            /* J_STR value */
    char *key;
    struct JVal *child;   /* first element / member */
    struct JVal *next;
} JVal;

static const char *jp;

static void j_ws(void) {
    while (*jp == ' ' || *jp == '\n' || *jp == '\r' || *jp == '\t') jp++;
}

static void j_utf8(char **out, unsigned cp) {
    char *o = *out;
    if (cp < 0x80) { *o++ = (char) cp; }
    else if (cp < 0x800) { *o++ = (char) (0xC0 | (cp >> 6)); *o++ = (char) (0x80 | (cp & 0x3F)); }
    else if (cp < 0x10000) { *o++ = (char) (0xE0 | (cp >> 12)); *o++ = (char) (0x80 | ((cp >> 6) & 0x3F)); *o++ = (char) (0x80 | (cp & 0x3F)); }
    else { *o++ = (char) (0xF0 | (cp >> 18)); *o++ = (char) (0x80 | ((cp >> 12) & 0x3F)); *o++ = (char) (0x80 | ((cp >> 6) & 0x3F)); *o++ = (char) (0x80 | (cp & 0x3F)); }
    *out = o;
}

static unsigned j_hex4(const char *s) {
    unsigned v = 0;
    for (int i = 0; i < 4; i++) {
        char c = s[i];
        v = v * 16 + (unsigned) (c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10 : c >= 'A' && c <= 'F' ? c - 'A' + 10 : 0);
    }
    return v;
}

static char *j_string(void) {
    const char *s = ++jp;
    size_t n = 0;
    while (s[n] && s[n] != '"') { if (s[n] == '\\' && s[n + 1]) n++; n++; }
    char *buf = malloc(n * 2 + 4), *o = buf;
    while (*jp && *jp != '"') {
        if (*jp == '\\') {
            jp++;
            switch (*jp) {
                case 'n': *o++ = '\n'; break;
                case 't': *o++ = '\t'; break;
                case 'r': *o++ = '\r'; break;
                case 'b': *o++ = '\b'; break;
                case 'f': *o++ = '\f'; break;
                case 'u': {
                    unsigned cp = j_hex4(jp + 1);
                    jp += 4;
                    if (cp >= 0xD800 && cp < 0xDC00 && jp[1] == '\\' && jp[2] == 'u') {
                        cp = 0x10000 + ((cp - 0xD800) << 10) + (j_hex4(jp + 3) - 0xDC00);
                        jp += 6;
                    }
                    j_utf8(&o, cp);
                    break;
                }
                default: *o++ = *jp;
            }
            jp++;
        } else {
            *o++ = *jp++;
        }
    }
    if (*jp == '"') jp++;
    *o = 0;
    return buf;
}

static JVal *j_value(void);

static JVal *j_new(int type) {
    JVal *v = calloc(1, sizeof(JVal));
    v->type = type;
    return v;
}

static JVal *j_value(void) {
    j_ws();
    JVal *v;
    if (*jp == '{' || *jp == '[') {
        int obj = *jp == '{';
        char close = obj ? '}' : ']';
        v = j_new(obj ? J_OBJ : J_ARR);
        jp++;
        JVal **tail = &v->child;
        j_ws();
        while (*jp && *jp != close) {
            char *key = NULL;
            if (obj) {
                j_ws();
                if (*jp != '"') break;
                key = j_string();
                j_ws();
                if (*jp == ':') jp++;
            }
            JVal *c = j_value();
            if (!c) { free(key); break; }
            c->key = key;
            *tail = c;
            tail = &c->next;
            j_ws();
            if (*jp == ',') jp++;
            j_ws();
        }
        if (*jp == close) jp++;
    } else if (*jp == '"') {
        v = j_new(J_STR);
        v->str = j_string();
    } else if (!strncmp(jp, "true", 4)) {
        v = j_new(J_BOOL); v->num = 1; jp += 4;
    } else if (!strncmp(jp, "false", 5)) {
        v = j_new(J_BOOL); jp += 5;
    } else if (!strncmp(jp, "null", 4)) {
        v = j_new(J_NULL); jp += 4;
    } else if (*jp == '-' || (*jp >= '0' && *jp <= '9')) {
        char *end;
        v = j_new(J_NUM);
        v->num = strtod(jp, &end);
        jp = end;
    } else {
        return NULL;
    }
    return v;
}

static JVal *json_parse(const char *text) {
    jp = text;
    return j_value();
}

static void json_free(JVal *v) {
    while (v) {
        JVal *n = v->next;
        json_free(v->child);
        free(v->str);
        free(v->key);
        free(v);
        v = n;
    }
}

static JVal *jget(JVal *obj, const char *key) {
    if (!obj || obj->type != J_OBJ) return NULL;
    for (JVal *c = obj->child; c; c = c->next) if (c->key && !strcmp(c->key, key)) return c;
    return NULL;
}

static double jnum(JVal *obj, const char *key, double def) {
    JVal *v = jget(obj, key);
    if (!v) return def;
    if (v->type == J_NUM || v->type == J_BOOL) return v->num;
    if (v->type == J_STR) return atof(v->str);
    return def;
}

static const char *jstr(JVal *obj, const char *key) {
    JVal *v = jget(obj, key);
    return v && v->type == J_STR ? v->str : NULL;
}

static int jlen(JVal *arr) {
    int n = 0;
    if (arr) for (JVal *c = arr->child; c; c = c->next) n++;
    return n;
}

#endif
