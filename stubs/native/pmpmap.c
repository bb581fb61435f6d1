/*
 * Stand-in for the map SDK's native engine (libpmpmap, the library named by the manifest's
 * android.app.lib_name): the routing and positioning engine behind CoreEngine, the map scene
 * behind PMPMapController, and the CMS parser behind PMPDataManager. The GL map renderer is not
 * rebuilt: the scene is a set of states (floor, selection, camera) that PMPMapController reads back.
 * Routing is real: Dijkstra over the CMS nodes and paths, with the route's steps, times and
 * distances, progress along it from the indoor location, and walking-time reach for the POI filter.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <strings.h>
#include <time.h>
#include "json.h"

#define CURRENT_LOCATION (-999)

typedef struct { int id; double x, y, z; int map; int *pois; int npois; } Node;
typedef struct { int a, b; double dur, durRev, dist; int directed; int type; const char *queue; } Path;
typedef struct { int id; int *nodes; int nnodes; } Poi;
typedef struct { int node; int via; } Step;          /* route node index, path index into it */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JVal *doc;
static Node *nodes; static int nnodes;
static Path *paths; static int npaths;
static Poi *pois; static int npois;
static double mapScale = 1;

static int *route; static int *routeVia; static int nroute;    /* node indices, path taken into each */
static double routeTime, routeDist, routeRemaining;
static int navStep;                 /* CoreEngine.NavigationStep* */
static int arrivedSent;

static int langId = 1;              /* the SDK's language id, 1 English .. 5 Korean */
static int initialized, insideRegion, mapMode = 3, recenter, compassEnable = 1, debugOn, disability;
static double locX, locY, locZ; static int locFloor, hasLocation;
static float destThreshold = 5, bypassThreshold = 10, rerouteThreshold = 15, foreSeeing = 20;
static int directionMode;

static jobject engine;              /* the CoreEngine instance */
static jobject controller;          /* the PMPMapController instance */

/* ---------------- CMS document ---------------- */

static int *int_array(JVal *arr, int *count) {
    int n = jlen(arr), i = 0;
    int *out = malloc(sizeof(int) * (n + 1));
    if (arr) for (JVal *c = arr->child; c; c = c->next) out[i++] = (int) c->num;
    *count = n;
    return out;
}

static void free_data(void) {
    for (int i = 0; i < nnodes; i++) free(nodes[i].pois);
    for (int i = 0; i < npois; i++) free(pois[i].nodes);
    free(nodes); free(paths); free(pois); free(route); free(routeVia);
    nodes = NULL; paths = NULL; pois = NULL; route = NULL; routeVia = NULL;
    nnodes = npaths = npois = nroute = 0;
    json_free(doc);
    doc = NULL;
}

static void load(const char *text) {
    free_data();
    doc = json_parse(text);
    JVal *list = jget(doc, "nodes");
    nnodes = jlen(list);
    nodes = calloc(nnodes + 1, sizeof(Node));
    int i = 0;
    if (list) for (JVal *c = list->child; c; c = c->next, i++) {
        nodes[i].id = (int) jnum(c, "id", 0);
        nodes[i].x = jnum(c, "x", 0); nodes[i].y = jnum(c, "y", 0); nodes[i].z = jnum(c, "z", 0);
        nodes[i].map = (int) jnum(c, "map_id", 0);
        nodes[i].pois = int_array(jget(c, "poi_ids"), &nodes[i].npois);
    }
    list = jget(doc, "paths");
    npaths = jlen(list);
    paths = calloc(npaths + 1, sizeof(Path));
    i = 0;
    if (list) for (JVal *c = list->child; c; c = c->next, i++) {
        paths[i].a = (int) jnum(c, "start_node_id", 0);
        paths[i].b = (int) jnum(c, "end_node_id", 0);
        paths[i].dur = jnum(c, "computed_duration", 0);
        paths[i].durRev = jnum(c, "duration_reverse", 0);
        paths[i].dist = jnum(c, "computed_distance", 0);
        paths[i].directed = (int) jnum(c, "directed", 0);
        paths[i].type = (int) jnum(c, "path_type_id", 0);
        paths[i].queue = jstr(c, "queue_key");
    }
    list = jget(doc, "pois");
    npois = jlen(list);
    pois = calloc(npois + 1, sizeof(Poi));
    i = 0;
    if (list) for (JVal *c = list->child; c; c = c->next, i++) {
        pois[i].id = (int) jnum(c, "id", 0);
        pois[i].nodes = int_array(jget(c, "node_ids"), &pois[i].nnodes);
    }
    mapScale = jnum(doc, "map_scale", 1);
    if (mapScale <= 0) mapScale = 1;
    /* path ids name nodes by id; keep node indices instead */
    for (i = 0; i < npaths; i++) {
        int a = -1, b = -1;
        for (int k = 0; k < nnodes; k++) {
            if (nodes[k].id == paths[i].a) a = k;
            if (nodes[k].id == paths[i].b) b = k;
        }
        paths[i].a = a; paths[i].b = b;
    }
    initialized = 1;
}

static int node_index(int id) {
    for (int i = 0; i < nnodes; i++) if (nodes[i].id == id) return i;
    return -1;
}

static Poi *find_poi(int id) {
    for (int i = 0; i < npois; i++) if (pois[i].id == id) return &pois[i];
    return NULL;
}

static double node_dist(int a, double x, double y) {
    return hypot(nodes[a].x - x, nodes[a].y - y) * mapScale;
}

/* The node nearest to the indoor location, on its floor. */
static int nearest_node(void) {
    int best = -1;
    double bestD = 0;
    if (!hasLocation) return -1;
    for (int i = 0; i < nnodes; i++) {
        if (nodes[i].map != locFloor) continue;
        double d = node_dist(i, locX, locY);
        if (best < 0 || d < bestD) { best = i; bestD = d; }
    }
    return best;
}

/* Stairs and escalators are left out of routes in disability mode. */
static int path_allowed(int p) {
    if (paths[p].a < 0 || paths[p].b < 0) return 0;
    if (disability && paths[p].type >= 2 && paths[p].type <= 5) return 0;
    return 1;
}

/*
 * Dijkstra by walking time from the start nodes. Fills cost and via (the path index used to
 * reach each node, -1 at a start) and returns the arrays; the caller frees them.
 */
static double *dijkstra(const int *starts, int nstarts, int **viaOut) {
    double *cost = malloc(sizeof(double) * (nnodes + 1));
    int *via = malloc(sizeof(int) * (nnodes + 1));
    char *done = calloc(nnodes + 1, 1);
    for (int i = 0; i < nnodes; i++) { cost[i] = INFINITY; via[i] = -1; }
    for (int i = 0; i < nstarts; i++) if (starts[i] >= 0) cost[starts[i]] = 0;
    for (;;) {
        int u = -1;
        for (int i = 0; i < nnodes; i++) if (!done[i] && isfinite(cost[i]) && (u < 0 || cost[i] < cost[u])) u = i;
        if (u < 0) break;
        done[u] = 1;
        for (int p = 0; p < npaths; p++) {
            if (!path_allowed(p)) continue;
            int v = -1;
            double w = 0;
            if (paths[p].a == u) { v = paths[p].b; w = paths[p].dur; }
            else if (paths[p].b == u && !paths[p].directed) { v = paths[p].a; w = paths[p].durRev > 0 ? paths[p].durRev : paths[p].dur; }
            if (v >= 0 && cost[u] + w < cost[v]) { cost[v] = cost[u] + w; via[v] = p; }
        }
    }
    free(done);
    *viaOut = via;
    return cost;
}

static int other_end(int p, int n) {
    return paths[p].a == n ? paths[p].b : paths[p].a;
}

/* Finds the quickest route from any start node to any node of the destination POI. */
static int search(const int *starts, int nstarts, Poi *dest) {
    free(route); free(routeVia);
    route = NULL; routeVia = NULL; nroute = 0; routeTime = routeDist = routeRemaining = 0;
    navStep = 0; arrivedSent = 0;
    if (!dest || nstarts == 0) return 0;
    int *via;
    double *cost = dijkstra(starts, nstarts, &via);
    int end = -1;
    for (int i = 0; i < dest->nnodes; i++) {
        int n = node_index(dest->nodes[i]);
        if (n >= 0 && isfinite(cost[n]) && (end < 0 || cost[n] < cost[end])) end = n;
    }
    if (end >= 0) {
        int len = 1;
        for (int n = end; via[n] >= 0; n = other_end(via[n], n)) len++;
        route = malloc(sizeof(int) * len);
        routeVia = malloc(sizeof(int) * len);
        nroute = len;
        int n = end;
        for (int k = len - 1; k >= 0; k--) {
            route[k] = n;
            routeVia[k] = via[n];
            if (via[n] >= 0) { routeDist += paths[via[n]].dist; n = other_end(via[n], n); }
        }
        routeTime = routeRemaining = cost[end];
    }
    free(cost); free(via);
    return end >= 0;
}

/* The route splits into steps where the floor or the kind of path changes. */
static int step_starts(int *out) {
    int n = 0;
    if (nroute == 0) return 0;
    out[n++] = 0;
    for (int k = 1; k < nroute - 1; k++) {
        int here = paths[routeVia[k]].type, next = paths[routeVia[k + 1]].type;
        if (here != next || nodes[route[k]].map != nodes[route[k + 1]].map) out[n++] = k;
    }
    if (nroute > 1) out[n++] = nroute - 1;
    return n;
}

/* The text of a localised list ([{language_id, content}]) in the current language. */
static const char *localized(JVal *list) {
    const char *codes[] = {"en", "en", "zh-hk", "zh-cn", "jp", "ko"};
    const char *code = codes[langId >= 1 && langId <= 5 ? langId : 1];
    int cmsLang = -1;
    JVal *langs = jget(doc, "languages");
    if (langs) for (JVal *l = langs->child; l; l = l->next) {
        const char *c = jstr(l, "code");
        if (c && !strcasecmp(c, code)) cmsLang = (int) jnum(l, "id", -1);
    }
    const char *first = NULL;
    if (list) for (JVal *m = list->child; m; m = m->next) {
        const char *content = jstr(m, "content");
        if (!content) continue;
        if (!first) first = content;
        if ((int) jnum(m, "language_id", -2) == cmsLang && *content) return content;
    }
    return first ? first : "";
}

static const char *path_type_message(int type) {
    JVal *types = jget(doc, "path_types");
    if (types) for (JVal *t = types->child; t; t = t->next)
        if ((int) jnum(t, "id", -1) == type) return localized(jget(t, "message"));
    return "";
}

static const char *path_type_icon(int type) {
    switch (type) {
        case 2: return "nav_escalator_up";
        case 3: return "nav_escalator_down";
        case 4: return "nav_stair_up";
        case 5: return "nav_stair_down";
        case 6: case 7: return "nav_lift";
        default: return "nav_forward";
    }
}

/* ---------------- calls into Java ---------------- */

static void call_void(JNIEnv *env, jobject target, const char *name, const char *sig, ...) {
    if (!target) return;
    jclass cls = (*env)->GetObjectClass(env, target);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    if (!m) { (*env)->ExceptionClear(env); return; }
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, target, m, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, cls);
}

/*
 * Progress along the route for the latest indoor location: the instruction of the step ahead
 * while on the way, arrival within the destination threshold, and a new route when the user is
 * further than the re-route threshold from it.
 */
static void update_navigation(JNIEnv *env) {
    if (mapMode != 1 || nroute == 0 || !hasLocation) return;
    int k = -1;
    double bestD = 0;
    for (int i = 0; i < nroute; i++) {
        if (nodes[route[i]].map != locFloor) continue;
        double d = node_dist(route[i], locX, locY);
        if (k < 0 || d < bestD) { k = i; bestD = d; }
    }
    if (k < 0 || bestD > rerouteThreshold) {
        int start = nearest_node();
        int destId = nroute ? route[nroute - 1] : -1;
        if (start >= 0 && destId >= 0) {
            Poi tmp = {0, &nodes[destId].id, 1};
            search(&start, 1, &tmp);
            call_void(env, engine, "onReroute", "()V");
        }
        return;
    }
    double remainDist = bestD, remainTime = 0;
    for (int i = k + 1; i < nroute; i++) { remainDist += paths[routeVia[i]].dist; remainTime += paths[routeVia[i]].dur; }
    int last = route[nroute - 1];
    double toDest = node_dist(last, locX, locY);
    jstring instr, dist, icon;
    char buf[32];
    if (nodes[last].map == locFloor && toDest <= destThreshold) {
        navStep = 2;
        instr = (*env)->NewStringUTF(env, localized(jget(doc, "last_step_message")));
        dist = (*env)->NewStringUTF(env, "0");
        icon = (*env)->NewStringUTF(env, "nav_arrived");
        call_void(env, engine, "onStepStepMessageUpdate", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;FF)V",
                  2, instr, dist, icon, 0.0f, 0.0f);
        if (!arrivedSent) { arrivedSent = 1; call_void(env, engine, "onArrivalDestination", "()V"); }
    } else {
        navStep = 1;
        int next = k + 1 < nroute ? k + 1 : k;
        int type = routeVia[next] >= 0 ? paths[routeVia[next]].type : 0;
        double toNext = node_dist(route[next], locX, locY);
        snprintf(buf, sizeof buf, "%.0f", toNext);
        instr = (*env)->NewStringUTF(env, path_type_message(type));
        dist = (*env)->NewStringUTF(env, buf);
        icon = (*env)->NewStringUTF(env, path_type_icon(type));
        call_void(env, engine, "onStepStepMessageUpdate", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;FF)V",
                  1, instr, dist, icon, (float) toNext, (float) remainDist);
    }
    routeRemaining = remainTime;
}

/* ---------------- CoreEngine ---------------- */

#define CE(name) Java_com_zenmeria_pmpmap_core_CoreEngine_##name
#define LOCKED(...) do { pthread_mutex_lock(&lock); __VA_ARGS__; pthread_mutex_unlock(&lock); } while (0)

JNIEXPORT void JNICALL CE(nativeInitial)(JNIEnv *env, jobject thiz) {
    if (engine) (*env)->DeleteGlobalRef(env, engine);
    engine = (*env)->NewGlobalRef(env, thiz);
}

JNIEXPORT jboolean JNICALL CE(nativeSearchPathByPOI)(JNIEnv *env, jobject thiz, jint dest, jboolean show) {
    int found;
    LOCKED({ int start = nearest_node(); found = start >= 0 && search(&start, 1, find_poi(dest)); });
    return (jboolean) found;
}

JNIEXPORT jboolean JNICALL CE(nativeSearchPathFromPOIToPOI)(JNIEnv *env, jobject thiz, jint from, jint to) {
    int found = 0;
    LOCKED({
        Poi *f = find_poi(from);
        if (f) {
            int *starts = malloc(sizeof(int) * (f->nnodes + 1)), n = 0;
            for (int i = 0; i < f->nnodes; i++) { int s = node_index(f->nodes[i]); if (s >= 0) starts[n++] = s; }
            found = search(starts, n, find_poi(to));
            free(starts);
        }
    });
    return (jboolean) found;
}

JNIEXPORT void JNICALL CE(nativeClearSearchResult)(JNIEnv *env, jobject thiz) {
    LOCKED({ free(route); free(routeVia); route = NULL; routeVia = NULL; nroute = 0; navStep = 0; routeTime = routeDist = 0; });
    call_void(env, thiz, "onClearSearchResult", "()V");
}

JNIEXPORT jobjectArray JNICALL CE(nativeGetRouteStepIndicators)(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->FindClass(env, "com/zenmeria/pmpmap/core/RouteStepIndicator");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(IIIFF)V");
    pthread_mutex_lock(&lock);
    int *starts = malloc(sizeof(int) * (nroute + 1));
    int n = step_starts(starts);
    jobjectArray out = (*env)->NewObjectArray(env, n, cls, NULL);
    for (int i = 0; i < n; i++) {
        int k = starts[i];
        Node *node = &nodes[route[k]];
        int nextMap = i + 1 < n ? nodes[route[starts[i + 1]]].map : node->map;
        int type = k + 1 < nroute ? paths[routeVia[k + 1]].type : 0;
        jobject step = (*env)->NewObject(env, cls, ctor, node->map, nextMap, type, (float) node->x, (float) node->y);
        (*env)->SetObjectArrayElement(env, out, i, step);
        (*env)->DeleteLocalRef(env, step);
    }
    free(starts);
    pthread_mutex_unlock(&lock);
    return out;
}

JNIEXPORT jint JNICALL CE(nativeGetRouteStepIndictorsSize)(JNIEnv *env, jobject thiz) {
    int n;
    LOCKED({ int *s = malloc(sizeof(int) * (nroute + 1)); n = step_starts(s); free(s); });
    return n;
}

JNIEXPORT jboolean JNICALL CE(nativeCheckResultPathType)(JNIEnv *env, jobject thiz, jint type) {
    int found = 0;
    LOCKED({ for (int k = 1; k < nroute; k++) if (paths[routeVia[k]].type == type) found = 1; });
    return (jboolean) found;
}

JNIEXPORT jobjectArray JNICALL CE(nativeFilterVertexByDuration)(JNIEnv *env, jobject thiz, jint vertex, jfloat time) {
    jclass vcls = (*env)->FindClass(env, "com/zenmeria/pmpmap/core/VertexByDuration");
    jmethodID vctor = (*env)->GetMethodID(env, vcls, "<init>", "(Lcom/fensara/mapsdk/cms/model/Nodes;F)V");
    jclass ncls = (*env)->FindClass(env, "com/fensara/mapsdk/cms/model/Nodes");
    jmethodID nctor = (*env)->GetMethodID(env, ncls, "<init>", "()V");
    jmethodID setId = (*env)->GetMethodID(env, ncls, "setId", "(D)V");
    jmethodID setX = (*env)->GetMethodID(env, ncls, "setX", "(D)V");
    jmethodID setY = (*env)->GetMethodID(env, ncls, "setY", "(D)V");
    jmethodID setMapId = (*env)->GetMethodID(env, ncls, "setMapId", "(D)V");
    jmethodID setPoiIds = (*env)->GetMethodID(env, ncls, "setPoiIds", "(Ljava/util/ArrayList;)V");
    jclass lcls = (*env)->FindClass(env, "java/util/ArrayList");
    jmethodID lctor = (*env)->GetMethodID(env, lcls, "<init>", "()V");
    jmethodID ladd = (*env)->GetMethodID(env, lcls, "add", "(Ljava/lang/Object;)Z");
    jclass icls = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID ivalue = (*env)->GetStaticMethodID(env, icls, "valueOf", "(I)Ljava/lang/Integer;");
    pthread_mutex_lock(&lock);
    int start = vertex == CURRENT_LOCATION ? nearest_node() : node_index(vertex);
    int count = 0, *via = NULL;
    double *cost = NULL;
    if (start >= 0) {
        cost = dijkstra(&start, 1, &via);
        for (int i = 0; i < nnodes; i++) if (isfinite(cost[i]) && (time < 0 || cost[i] <= time)) count++;
    }
    jobjectArray out = (*env)->NewObjectArray(env, count, vcls, NULL);
    int k = 0;
    for (int i = 0; start >= 0 && i < nnodes; i++) {
        if (!isfinite(cost[i]) || (time >= 0 && cost[i] > time)) continue;
        jobject node = (*env)->NewObject(env, ncls, nctor);
        (*env)->CallVoidMethod(env, node, setId, (double) nodes[i].id);
        (*env)->CallVoidMethod(env, node, setX, nodes[i].x);
        (*env)->CallVoidMethod(env, node, setY, nodes[i].y);
        (*env)->CallVoidMethod(env, node, setMapId, (double) nodes[i].map);
        jobject list = (*env)->NewObject(env, lcls, lctor);
        for (int p = 0; p < nodes[i].npois; p++) {
            jobject boxed = (*env)->CallStaticObjectMethod(env, icls, ivalue, nodes[i].pois[p]);
            (*env)->CallBooleanMethod(env, list, ladd, boxed);
            (*env)->DeleteLocalRef(env, boxed);
        }
        (*env)->CallVoidMethod(env, node, setPoiIds, list);
        jobject v = (*env)->NewObject(env, vcls, vctor, node, (float) cost[i]);
        (*env)->SetObjectArrayElement(env, out, k++, v);
        (*env)->DeleteLocalRef(env, v); (*env)->DeleteLocalRef(env, node); (*env)->DeleteLocalRef(env, list);
    }
    free(cost); free(via);
    pthread_mutex_unlock(&lock);
    return out;
}

JNIEXPORT void JNICALL CE(nativeOnIndoorLocationUpdate)(JNIEnv *env, jobject thiz, jint source, jdouble x, jdouble y, jdouble z, jint floor) {
    LOCKED({
        locX = x; locY = y; locZ = z; locFloor = floor;
        hasLocation = !(x == 0 && y == 0 && floor == 0);
        update_navigation(env);
    });
}

/* The area of the CMS device nearest to the point on the floor. */
static int area_at(int x, int y, int floor) {
    int area = -1;
    double best = 0;
    JVal *devices = jget(doc, "devices");
    if (devices) for (JVal *d = devices->child; d; d = d->next) {
        if ((int) jnum(d, "map_id", -1) != floor) continue;
        double dist = hypot(jnum(d, "x", 0) - x, jnum(d, "y", 0) - y);
        if (area < 0 || dist < best) { area = (int) jnum(d, "area_id", -1); best = dist; }
    }
    return area;
}

JNIEXPORT jint JNICALL Java_com_zenmeria_pmpmap_core_CoreEngine_nativeGetAreaIDByCoordinate__II(JNIEnv *env, jobject thiz, jint x, jint y) {
    int a;
    LOCKED(a = area_at(x, y, locFloor));
    return a;
}

JNIEXPORT jstring JNICALL CE(nativeGetCurrentMapName)(JNIEnv *env, jobject thiz) {
    const char *name = "";
    JVal *maps = jget(doc, "maps");
    if (maps) for (JVal *m = maps->child; m; m = m->next) if ((int) jnum(m, "id", -1) == locFloor && jstr(m, "name")) name = jstr(m, "name");
    return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jstring JNICALL CE(nativeGetCurrentAreaName)(JNIEnv *env, jobject thiz) {
    const char *name = "";
    int area = area_at((int) locX, (int) locY, locFloor);
    JVal *areas = jget(doc, "areas");
    if (areas) for (JVal *a = areas->child; a; a = a->next) if ((int) jnum(a, "id", -1) == area) name = localized(jget(a, "name"));
    return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jfloat JNICALL CE(nativeGetNavigationTotalTime)(JNIEnv *env, jobject thiz) { return (jfloat) routeTime; }
JNIEXPORT jfloat JNICALL CE(nativeGetNavigationTimeRemaining)(JNIEnv *env, jobject thiz) { return (jfloat) routeRemaining; }
JNIEXPORT jfloat JNICALL CE(nativeGetNavigationTotalDistance)(JNIEnv *env, jobject thiz) { return (jfloat) routeDist; }
JNIEXPORT jint JNICALL CE(nativeGetCurrentNavigationStep)(JNIEnv *env, jobject thiz) { return navStep; }
JNIEXPORT jboolean JNICALL CE(nativeIsInitialized)(JNIEnv *env, jobject thiz) { return (jboolean) initialized; }

JNIEXPORT void JNICALL CE(nativeSetMapMode)(JNIEnv *env, jobject thiz, jint mode) {
    mapMode = mode;
    call_void(env, thiz, "onMapModeChanged", "(I)V", mode);
}
JNIEXPORT jint JNICALL CE(nativeGetMapMode)(JNIEnv *env, jobject thiz) { return mapMode; }

JNIEXPORT void JNICALL CE(nativeSetIsDisability)(JNIEnv *env, jobject thiz, jboolean on) { disability = on; }
JNIEXPORT jboolean JNICALL CE(nativeIsDisability)(JNIEnv *env, jobject thiz) { return (jboolean) disability; }
JNIEXPORT void JNICALL CE(nativeSetInsideRegion)(JNIEnv *env, jobject thiz, jboolean on) { insideRegion = on; }
JNIEXPORT jboolean JNICALL CE(nativeSetRecenterModeEnable)(JNIEnv *env, jobject thiz, jboolean on) { recenter = on; return JNI_TRUE; }
JNIEXPORT jboolean JNICALL CE(nativeIsRecenterModeEnable)(JNIEnv *env, jobject thiz) { return (jboolean) recenter; }
JNIEXPORT void JNICALL CE(nativeSetCompassEnable)(JNIEnv *env, jobject thiz, jboolean on) { compassEnable = on; }
JNIEXPORT jboolean JNICALL CE(nativeIsCompassEnable)(JNIEnv *env, jobject thiz) { return (jboolean) compassEnable; }
JNIEXPORT void JNICALL CE(nativeSetDebug)(JNIEnv *env, jobject thiz, jboolean on) { debugOn = on; }
JNIEXPORT jboolean JNICALL CE(nativeIsDebug)(JNIEnv *env, jobject thiz) { return (jboolean) debugOn; }
JNIEXPORT jfloat JNICALL CE(nativeOnCompassUpdate)(JNIEnv *env, jobject thiz, jfloat bearing) { return bearing; }
JNIEXPORT void JNICALL CE(nativeSetDestinationThreshold)(JNIEnv *env, jobject thiz, jfloat v) { destThreshold = v; }
JNIEXPORT jfloat JNICALL CE(nativeGetDestinationThreshold)(JNIEnv *env, jobject thiz) { return destThreshold; }
JNIEXPORT void JNICALL CE(nativeSetBypassDestinationThreshold)(JNIEnv *env, jobject thiz, jfloat v) { bypassThreshold = v; }
JNIEXPORT jfloat JNICALL CE(nativeGetBypassDestinationThreshold)(JNIEnv *env, jobject thiz) { return bypassThreshold; }
JNIEXPORT void JNICALL CE(nativeSetRerouteThreshold)(JNIEnv *env, jobject thiz, jfloat v) { rerouteThreshold = v; }
JNIEXPORT jfloat JNICALL CE(nativeGetRerouteThreshold)(JNIEnv *env, jobject thiz) { return rerouteThreshold; }
JNIEXPORT void JNICALL CE(nativeSetPathForeSeeingDistance)(JNIEnv *env, jobject thiz, jfloat v) { foreSeeing = v; }
JNIEXPORT void JNICALL CE(nativeSetDirectionPredictionMode)(JNIEnv *env, jobject thiz, jint mode) { directionMode = mode; }
/* Blue dot stays this many seconds after the last beacon batch. */
JNIEXPORT jint JNICALL CE(nativeGetBlueDotStayTimeout)(JNIEnv *env, jobject thiz) { return 10; }
/* The AR calibration needs motion sensors; the stand-in records no bearings. */
JNIEXPORT jint JNICALL CE(nativeGetBearingRecordCount)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL CE(nativeGetDeviceFacing)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT void JNICALL CE(nativeResetCalibration)(JNIEnv *env, jobject thiz) { }
JNIEXPORT void JNICALL CE(nativeStartCalibration)(JNIEnv *env, jobject thiz) { }
/* Times come from the CMS paths, not from a live API. */

/*
 * The POI's business hours ("07:00 - 22:00", closing past midnight when before opening) against the time
 * now in Hong Kong (UTC+8, no summer time): t[0] is 1 while it is open, or when it gives no hours, and 0
 * while it is closed. Answers the hours.
 */
JNIEXPORT jstring JNICALL CE(nativeParseScheduleByPOIID)(JNIEnv *env, jobject thiz, jint id, jintArray t) {
    jint open = 1;
    jstring hours;
    pthread_mutex_lock(&lock);
    const char *text = "";
    JVal *list = jget(doc, "pois");
    if (list) for (JVal *p = list->child; p; p = p->next) if ((int) jnum(p, "id", -1) == id) text = localized(jget(p, "business_hours"));
    int h1, m1, h2, m2;
    if (sscanf(text, "%d:%d - %d:%d", &h1, &m1, &h2, &m2) == 4) {
        int now = (int) ((time(NULL) + 8 * 3600) % 86400 / 60), from = h1 * 60 + m1, to = h2 * 60 + m2;
        open = from < to ? now >= from && now < to : now >= from || now < to;
    }
    hours = (*env)->NewStringUTF(env, text);
    pthread_mutex_unlock(&lock);
    if (t && (*env)->GetArrayLength(env, t) > 0) (*env)->SetIntArrayRegion(env, t, 0, 1, &open);
    return hours;
}

/* ---------------- PMPDataManager ---------------- */

JNIEXPORT void JNICALL Java_com_zenmeria_pmpmap_PMPDataManager_nativeParseJson(JNIEnv *env, jobject thiz, jstring json, jboolean cache) {
    const char *text = (*env)->GetStringUTFChars(env, json, NULL);
    LOCKED(load(text));
    (*env)->ReleaseStringUTFChars(env, json, text);
    call_void(env, engine, "onEngineInitialDone", "()V");
}

/* A queue's measured waiting time replaces the walking time of the paths through it. */
JNIEXPORT void JNICALL Java_com_zenmeria_pmpmap_PMPDataManager_updatePathTime(JNIEnv *env, jobject thiz, jstring key, jint seconds, jboolean last, jboolean measured) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    LOCKED({ for (int p = 0; p < npaths; p++) if (paths[p].queue && !strcmp(paths[p].queue, k)) paths[p].dur = paths[p].durRev = seconds; });
    (*env)->ReleaseStringUTFChars(env, key, k);
}

/* ---------------- PMPMapFragment ---------------- */

JNIEXPORT void JNICALL Java_com_fensara_mapsdk_app_PMPMapFragment_nativeSetLangId(JNIEnv *env, jobject thiz, jint id, jstring code) { langId = id; }
JNIEXPORT void JNICALL Java_com_fensara_mapsdk_app_PMPMapFragment_nativeSetGLFrameSize(JNIEnv *env, jobject thiz, jfloat density, jint w, jint h) { }
JNIEXPORT jboolean JNICALL Java_com_fensara_mapsdk_app_PMPMapFragment_nativeShowingARScene(JNIEnv *env, jobject thiz) { return JNI_FALSE; }

/* ---------------- PMPMapController: the map scene's state ---------------- */

#define MC(name) Java_com_zenmeria_pmpmap_PMPMapController_##name
static int sceneReady, currentFloor, focusCategory, selectedPoi, overviewing, pathOverview;
static float coordScale = 1, coordRotation;

static void coord_update(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->FindClass(env, "com/zenmeria/pmpmap/Coord");
    jobject coord = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetFloatField(env, coord, (*env)->GetFieldID(env, cls, "scale", "F"), coordScale);
    (*env)->SetFloatField(env, coord, (*env)->GetFieldID(env, cls, "rotation", "F"), coordRotation);
    call_void(env, thiz, "onMapCoordUpdate", "(Lcom/zenmeria/pmpmap/Coord;)V", coord);
}

JNIEXPORT void JNICALL MC(nativeInitial)(JNIEnv *env, jobject thiz) {
    if (controller) (*env)->DeleteGlobalRef(env, controller);
    controller = (*env)->NewGlobalRef(env, thiz);
}
JNIEXPORT void JNICALL MC(nativeReplaceSceneWithMapScene)(JNIEnv *env, jobject thiz) {
    sceneReady = 1;
    call_void(env, thiz, "onMapSceneInitated", "()V");
    coord_update(env, thiz);
}
JNIEXPORT jboolean JNICALL MC(nativeIsMapSceneInitated)(JNIEnv *env, jobject thiz) { return (jboolean) sceneReady; }
JNIEXPORT void JNICALL MC(nativeRedrawMapScene)(JNIEnv *env, jobject thiz) { }
JNIEXPORT void JNICALL MC(nativeSetCurrnetFloorById)(JNIEnv *env, jobject thiz, jint id) { currentFloor = id; coord_update(env, thiz); }
JNIEXPORT jint JNICALL MC(nativeGetCurrentFloorId)(JNIEnv *env, jobject thiz) { return currentFloor; }
JNIEXPORT void JNICALL MC(nativeSetFocusPOICategoryId)(JNIEnv *env, jobject thiz, jint id) { focusCategory = id; }
JNIEXPORT jint JNICALL MC(nativeGetFocusPOICategoryId)(JNIEnv *env, jobject thiz) { return focusCategory; }
JNIEXPORT void JNICALL MC(nativeSetFocusPOIIds)(JNIEnv *env, jobject thiz, jobject ids) { }
JNIEXPORT void JNICALL MC(nativeSetSelectedPOIId)(JNIEnv *env, jobject thiz, jint id) { selectedPoi = id; }
/* onDeselectAllPOI reports a tap on an empty part of the map, not this command. */
JNIEXPORT void JNICALL MC(nativeDeselectAllPOI)(JNIEnv *env, jobject thiz) { selectedPoi = 0; }
JNIEXPORT jobject JNICALL MC(nativeGetMapCoord)(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->FindClass(env, "com/zenmeria/pmpmap/Coord");
    jobject coord = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetFloatField(env, coord, (*env)->GetFieldID(env, cls, "scale", "F"), coordScale);
    (*env)->SetFloatField(env, coord, (*env)->GetFieldID(env, cls, "rotation", "F"), coordRotation);
    return coord;
}
JNIEXPORT void JNICALL MC(nativeSetMapCoord)(JNIEnv *env, jobject thiz, jobject coord) {
    jclass cls = (*env)->GetObjectClass(env, coord);
    coordScale = (*env)->GetFloatField(env, coord, (*env)->GetFieldID(env, cls, "scale", "F"));
    coordRotation = (*env)->GetFloatField(env, coord, (*env)->GetFieldID(env, cls, "rotation", "F"));
    coord_update(env, thiz);
}
JNIEXPORT void JNICALL MC(nativeSetZoomLevel)(JNIEnv *env, jobject thiz, jfloat v) { coordScale = v; coord_update(env, thiz); }
JNIEXPORT void JNICALL MC(nativeJumpToPosition)(JNIEnv *env, jobject thiz, jfloat x, jfloat y, jfloat border, jfloat radius) { coord_update(env, thiz); }
JNIEXPORT void JNICALL MC(nativeFitBounds)(JNIEnv *env, jobject thiz, jobject r1, jobject r2, jboolean rot, jboolean anim) { coord_update(env, thiz); }
JNIEXPORT jfloat JNICALL MC(nativeScaleForBounds)(JNIEnv *env, jobject thiz, jobject r1, jobject r2) { return coordScale; }
JNIEXPORT jint JNICALL MC(nativeGetScreenCenterX)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL MC(nativeGetScreenCenterY)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT void JNICALL MC(nativeSetOverviewing)(JNIEnv *env, jobject thiz, jboolean v) { overviewing = v; }
JNIEXPORT void JNICALL MC(nativeSetEnablePathOverview)(JNIEnv *env, jobject thiz, jboolean v) { pathOverview = v; }
JNIEXPORT void JNICALL MC(nativeSetDebug)(JNIEnv *env, jobject thiz, jboolean v) { debugOn = v; }
JNIEXPORT jboolean JNICALL MC(nativeIsDebug)(JNIEnv *env, jobject thiz) { return (jboolean) debugOn; }
/* The AR scene is part of the renderer, which is not rebuilt. */
JNIEXPORT jboolean JNICALL MC(nativeIsARViewShowing)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL MC(nativeIsCalibrating)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
JNIEXPORT void JNICALL MC(nativeShowAR)(JNIEnv *env, jobject thiz, jfloat a, jfloat b, jfloat c, jboolean d, jboolean e, jboolean f,
                                        jstring g, jstring h, jstring i, jstring j, jstring k) { }
JNIEXPORT void JNICALL MC(nativeUpdateUserFlightForARView)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c, jstring d, jstring e) { }
