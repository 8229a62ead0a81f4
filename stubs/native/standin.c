/* Stand-in for the native VoIP engine (ISI, MC, SAPP, JVHW): answers the JNI calls the app makes
 * as the engine would, with no network or audio hardware.
 *
 * ISI: one event queue that ISI_getEvent blocks on and ISI_shutdown wakes. Service allocation,
 * activation and deactivation queue the init-ok, active and inactive events; calls move through
 * trying/accepted (an outgoing call connects when the answer is delivered; ending a call drops its
 * undelivered events), hold/resume, DTMF and transfer events and keep their state, addresses and
 * statistics for the read-back calls.
 * Incoming calls: set the system property isi.standin.incoming (or the environment variable
 * ISI_STANDIN_INCOMING) to a file path; each line written to that file (write it elsewhere, then
 * rename it into place) is a caller number that rings as an incoming call, or "BYE" to hang up the
 * remote end of the first live call. The file is read and removed once a service is active.
 * While the system property isi.standin.answer is "manual" at dialling, an outgoing call rings
 * until an "ANSWER" line answers the oldest outgoing call still ringing.
 * JVHW: a silent audio device; it attaches on init, starts when a call connects and stops when the
 * last call ends; getData gives 10 ms of silence every 10 ms. MC and SAPP only accept their
 * configuration; MC_runVtspr blocks until MC_shutdown. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <errno.h>
#include <unistd.h>
#include <stdint.h>

#define RET_OK 0
#define RET_FAILED 1
#define RET_TIMEOUT 2
#define RET_INVALID_CALL_ID 4
#define RET_INVALID_TEL_EVENT_ID 5
#define RET_NOT_INIT 22
#define RET_INVALID_TIMER_ID 28

/* id types and events (IsiJni.ISI_EVENT_*) */
#define ID_NONE 0
#define ID_CALL 1
#define ID_TEL_EVENT 2
#define ID_SERVICE 3
#define EV_TEL_EVENT_SEND_OK 20
#define EV_SERVICE_ACTIVE 22
#define EV_SERVICE_INACTIVE 23
#define EV_SERVICE_INIT_OK 24
#define EV_CALL_XFER_COMPLETED 31
#define EV_CALL_HOLD 34
#define EV_CALL_RESUME 35
#define EV_CALL_ACCEPTED 37
#define EV_CALL_DISCONNECTED 39
#define EV_CALL_INCOMING 40
#define EV_CALL_TRYING 41
#define EV_PROTOCOL_READY 43
#define EV_CALL_ACCEPT_ACK 94

/* call states read by ISI_getCallState (2 = active) */
#define CS_RINGING 1
#define CS_ACTIVE 2
#define CS_HOLD 3

#define JVHW_ATTACH 0
#define JVHW_DESTROY 1
#define JVHW_START 3
#define JVHW_STOP 4
#define FRAME_SAMPLES 160

#define QUEUE_SZ 128
#define DESC_SZ 256
#define ADDR_SZ 256
#define MAX_CALLS 16

typedef struct { int svc, id, type, event; char desc[DESC_SZ]; long due; } isi_event_t;

typedef struct {
    int used, id, svc, state, incoming, stats;
    char local[ADDR_SZ], remote[ADDR_SZ], uuid[ADDR_SZ];
    struct timespec since;
} call_t;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond;
static isi_event_t g_queue[QUEUE_SZ];
static int g_head, g_count, g_inited, g_gen;
static int g_next_svc = 1, g_next_call = 1, g_next_tel = 1;
static int g_active_svc;
static char g_uri[ADDR_SZ];
static call_t g_calls[MAX_CALLS];
static char g_incoming_path[1024];
static int g_watcher_started;

static pthread_mutex_t g_vhw_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_vhw_cond = PTHREAD_COND_INITIALIZER;
static int g_vhw_queue[QUEUE_SZ], g_vhw_head, g_vhw_count, g_vhw_started;

static pthread_mutex_t g_mc_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_mc_cond = PTHREAD_COND_INITIALIZER;
static int g_mc_gen;

__attribute__((constructor)) static void standin_load(void) {
    pthread_condattr_t a;
    pthread_condattr_init(&a);
    pthread_condattr_setclock(&a, CLOCK_MONOTONIC);
    pthread_cond_init(&g_cond, &a);
}

/* ---- helpers (callers hold g_lock where they touch ISI state) ---- */

static void vhw_push(int cmd) {
    pthread_mutex_lock(&g_vhw_lock);
    if (g_vhw_count < QUEUE_SZ) {
        g_vhw_queue[(g_vhw_head + g_vhw_count++) % QUEUE_SZ] = cmd;
        pthread_cond_broadcast(&g_vhw_cond);
    }
    pthread_mutex_unlock(&g_vhw_lock);
}

static long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000L + t.tv_nsec / 1000000L;
}

/* queues an event that the far end would send after delay_ms (events keep their order) */
static void push_after(long delay_ms, int svc, int id, int type, int event, const char *desc) {
    if (g_count >= QUEUE_SZ) return;
    long due = now_ms() + delay_ms;
    if (g_count > 0) {
        long last = g_queue[(g_head + g_count - 1) % QUEUE_SZ].due;
        if (last > due) due = last;
    }
    isi_event_t *e = &g_queue[(g_head + g_count++) % QUEUE_SZ];
    e->svc = svc; e->id = id; e->type = type; e->event = event; e->due = due;
    snprintf(e->desc, DESC_SZ, "%s", desc ? desc : "");
    pthread_cond_broadcast(&g_cond);
}

/* network round trip of the stand-in's far end */
#define RTT_MS 40
/* time the far end takes to answer an outgoing call */
#define ANSWER_MS 300

static void push(int svc, int id, int type, int event, const char *desc) {
    push_after(RTT_MS, svc, id, type, event, desc);
}

static call_t *find_call(int id) {
    for (int i = 0; i < MAX_CALLS; i++)
        if (g_calls[i].used && g_calls[i].id == id) return &g_calls[i];
    return NULL;
}

static int any_connected(void) {
    for (int i = 0; i < MAX_CALLS; i++)
        if (g_calls[i].used && g_calls[i].state >= CS_ACTIVE) return 1;
    return 0;
}

static void set_state(call_t *c, int state) {
    int before = any_connected();
    if (state == CS_ACTIVE && c->state < CS_ACTIVE) clock_gettime(CLOCK_MONOTONIC, &c->since);
    c->state = state;
    if (!before && any_connected() && g_vhw_started) vhw_push(JVHW_START);
}

static call_t *new_call(int svc, int incoming, const char *remote, const char *uuid) {
    for (int i = 0; i < MAX_CALLS; i++) {
        call_t *c = &g_calls[i];
        if (c->used) continue;
        memset(c, 0, sizeof(*c));
        c->used = 1; c->id = g_next_call++; c->svc = svc; c->incoming = incoming;
        c->state = CS_RINGING;
        snprintf(c->local, ADDR_SZ, "%s", g_uri);
        snprintf(c->remote, ADDR_SZ, "%s", remote ? remote : "");
        snprintf(c->uuid, ADDR_SZ, "%s", uuid ? uuid : "");
        return c;
    }
    return NULL;
}

/* drops the call's events that are still on their way (an answer after a hang-up never comes) */
static void drop_pending(int id) {
    int n = 0;
    for (int i = 0; i < g_count; i++) {
        isi_event_t e = g_queue[(g_head + i) % QUEUE_SZ];
        if (e.type != ID_CALL || e.id != id) g_queue[(g_head + n++) % QUEUE_SZ] = e;
    }
    g_count = n;
}

/* ends the call and queues its disconnect with the given cause (after its events still due
 * when keep is set) */
static void end_call_keeping(call_t *c, const char *desc, int keep) {
    int before = any_connected();
    if (!keep) drop_pending(c->id);
    push(c->svc, c->id, ID_CALL, EV_CALL_DISCONNECTED, desc);
    c->used = 0;
    if (before && !any_connected() && g_vhw_started) vhw_push(JVHW_STOP);
}

static void end_call(call_t *c, const char *desc) {
    end_call_keeping(c, desc, 0);
}

static void set_int(JNIEnv *env, jobject ptr, int value) {
    if (!ptr) return;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ptr), "set", "(I)V");
    if (m) (*env)->CallVoidMethod(env, ptr, m, (jint) value);
}

static void set_str(JNIEnv *env, jobject ptr, const char *value) {
    if (!ptr) return;
    jsize n = (jsize) strlen(value);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) value);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ptr), "set", "([B)V");
    if (m) (*env)->CallVoidMethod(env, ptr, m, bytes);
    (*env)->DeleteLocalRef(env, bytes);
}

static void get_str(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (!s) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* "sip:user@domain" -> "domain" */
static const char *domain_of(const char *uri) {
    const char *at = strchr(uri, '@');
    return at ? at + 1 : "standin.invalid";
}

/* ---- incoming calls from the watched file ---- */

static void deliver_line(char *line) {
    size_t n = strcspn(line, "\r\n");
    line[n] = 0;
    while (*line == ' ') line++;
    if (!*line) return;
    if (strcmp(line, "BYE") == 0) {
        for (int i = 0; i < MAX_CALLS; i++)
            if (g_calls[i].used) { end_call(&g_calls[i], "CODE:200 REASON:Remote hang up"); break; }
        return;
    }
    if (strcmp(line, "ANSWER") == 0) {
        call_t *o = NULL;
        for (int i = 0; i < MAX_CALLS; i++)
            if (g_calls[i].used && !g_calls[i].incoming && g_calls[i].state == CS_RINGING
                    && (!o || g_calls[i].id < o->id)) o = &g_calls[i];
        if (o) push(o->svc, o->id, ID_CALL, EV_CALL_ACCEPTED, "");
        return;
    }
    char remote[ADDR_SZ], uuid[64];
    snprintf(remote, ADDR_SZ, "sip:%s@%s", line, domain_of(g_uri));
    snprintf(uuid, sizeof(uuid), "standin-%d-%ld", g_next_call, (long) time(NULL));
    call_t *c = new_call(g_active_svc, 1, remote, uuid);
    if (c) push(c->svc, c->id, ID_CALL, EV_CALL_INCOMING, "");
}

static void *watcher(void *unused) {
    (void) unused;
    for (;;) {
        usleep(50 * 1000);
        pthread_mutex_lock(&g_lock);
        if (g_inited && g_active_svc && g_incoming_path[0]) {
            FILE *f = fopen(g_incoming_path, "r");
            if (f) {
                char line[128];
                unlink(g_incoming_path);
                while (fgets(line, sizeof(line), f)) deliver_line(line);
                fclose(f);
            }
        }
        pthread_mutex_unlock(&g_lock);
    }
    return NULL;
}

static void read_incoming_path(JNIEnv *env) {
    char path[1024] = "";
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "isi.standin.incoming");
    jstring val = (jstring) (*env)->CallStaticObjectMethod(env, sys, gp, key);
    if (val) get_str(env, val, path, sizeof(path));
    else if (getenv("ISI_STANDIN_INCOMING")) snprintf(path, sizeof(path), "%s", getenv("ISI_STANDIN_INCOMING"));
    snprintf(g_incoming_path, sizeof(g_incoming_path), "%s", path);
    if (path[0] && !g_watcher_started) {
        pthread_t t;
        if (pthread_create(&t, NULL, watcher, NULL) == 0) { pthread_detach(t); g_watcher_started = 1; }
    }
}

/* ---- ISI ---- */

#define ISI(name) Java_com_talvono_isi_IsiJniNative_ISI_1##name
#define CLS JNIEnv *env, jclass cls

JNIEXPORT jint JNICALL ISI(init)(CLS, jstring country, jstring path) {
    pthread_mutex_lock(&g_lock);
    g_head = g_count = 0;
    memset(g_calls, 0, sizeof(g_calls));
    g_active_svc = 0;
    g_uri[0] = 0;
    g_inited = 1;
    read_incoming_path(env);
    push(0, 1, ID_NONE, EV_PROTOCOL_READY, ""); /* protocol 1 = sip */
    pthread_mutex_unlock(&g_lock);
    return RET_OK;
}

JNIEXPORT jint JNICALL ISI(shutdown)(CLS) {
    pthread_mutex_lock(&g_lock);
    g_inited = 0;
    g_gen++;
    g_head = g_count = 0;
    memset(g_calls, 0, sizeof(g_calls));
    g_active_svc = 0;
    pthread_cond_broadcast(&g_cond);
    pthread_mutex_unlock(&g_lock);
    return RET_OK;
}

JNIEXPORT jint JNICALL ISI(getEvent)(CLS, jobject svc, jobject id, jobject type, jobject event,
                                     jobject desc, jint timeout) {
    isi_event_t e = { 0, 0, ID_NONE, 0, "", 0 };
    int rc = RET_OK;
    long until = now_ms() + timeout;
    pthread_mutex_lock(&g_lock);
    int gen = g_gen;
    if (!g_inited) rc = RET_NOT_INIT;
    while (rc == RET_OK && gen == g_gen) {
        long now = now_ms();
        long wake = -1;
        if (g_count > 0) {
            if (g_queue[g_head].due <= now) break;
            wake = g_queue[g_head].due;
        }
        if (timeout >= 0) {
            if (now >= until) { rc = RET_TIMEOUT; break; }
            if (wake < 0 || until < wake) wake = until;
        }
        if (wake < 0) {
            pthread_cond_wait(&g_cond, &g_lock);
        } else {
            struct timespec ts;
            clock_gettime(CLOCK_MONOTONIC, &ts);
            long add = wake - now;
            ts.tv_sec += add / 1000;
            ts.tv_nsec += (add % 1000) * 1000000L;
            if (ts.tv_nsec >= 1000000000L) { ts.tv_sec++; ts.tv_nsec -= 1000000000L; }
            pthread_cond_timedwait(&g_cond, &g_lock, &ts);
        }
    }
    /* after a shutdown the waiter gets an empty event and returns to check its loop flag */
    if (rc == RET_OK && gen == g_gen) {
        e = g_queue[g_head];
        g_head = (g_head + 1) % QUEUE_SZ;
        g_count--;
        /* an outgoing call connects when the far end's answer arrives */
        call_t *c = e.type == ID_CALL && e.event == EV_CALL_ACCEPTED ? find_call(e.id) : NULL;
        if (c) set_state(c, CS_ACTIVE);
    }
    pthread_mutex_unlock(&g_lock);
    set_int(env, svc, e.svc);
    set_int(env, id, e.id);
    set_int(env, type, e.type);
    set_int(env, event, e.event);
    set_str(env, desc, e.desc);
    return rc;
}

JNIEXPORT jint JNICALL ISI(getVersion)(CLS, jobject version) {
    set_str(env, version, "standin-1.0");
    return RET_OK;
}

JNIEXPORT void JNICALL ISI(logfile)(CLS, jstring name) { }

JNIEXPORT jint JNICALL ISI(setFeature)(CLS, jint feature) { return RET_OK; }

JNIEXPORT jint JNICALL ISI(allocService)(CLS, jobject out, jint protocol) {
    pthread_mutex_lock(&g_lock);
    int id = g_next_svc++;
    push(id, id, ID_SERVICE, EV_SERVICE_INIT_OK, "");
    pthread_mutex_unlock(&g_lock);
    set_int(env, out, id);
    return RET_OK;
}

/* 4G+ service walk: the stand-in has no preconfigured services */
JNIEXPORT jint JNICALL ISI(getNextService)(CLS, jobject next, jobject svc, jobject type,
                                           jobject flags, jobject index) {
    return RET_FAILED;
}

JNIEXPORT jint JNICALL ISI(freeService)(CLS, jint id) {
    pthread_mutex_lock(&g_lock);
    if (g_active_svc == id) g_active_svc = 0;
    pthread_mutex_unlock(&g_lock);
    return RET_OK;
}

JNIEXPORT jint JNICALL ISI(activateService)(CLS, jint id) {
    pthread_mutex_lock(&g_lock);
    g_active_svc = id;
    push(id, id, ID_SERVICE, EV_SERVICE_ACTIVE, "");
    pthread_mutex_unlock(&g_lock);
    return RET_OK;
}

/* an active service reports that it went inactive */
static jint deactivate(jint id) {
    pthread_mutex_lock(&g_lock);
    if (g_active_svc == id) {
        g_active_svc = 0;
        push(id, id, ID_SERVICE, EV_SERVICE_INACTIVE, "");
    }
    pthread_mutex_unlock(&g_lock);
    return RET_OK;
}

JNIEXPORT jint JNICALL ISI(deactivateService)(CLS, jint id) { return deactivate(id); }

JNIEXPORT jint JNICALL ISI(localDeactivateService)(CLS, jint id) { return deactivate(id); }

JNIEXPORT jint JNICALL ISI(reRegService)(CLS, jint id) {
    pthread_mutex_lock(&g_lock);
    g_active_svc = id;
    push(id, id, ID_SERVICE, EV_SERVICE_ACTIVE, "");
    pthread_mutex_unlock(&g_lock);
    return RET_OK;
}

JNIEXPORT jint JNICALL ISI(serviceSetUri)(CLS, jint id, jstring uri) {
    pthread_mutex_lock(&g_lock);
    get_str(env, uri, g_uri, sizeof(g_uri));
    pthread_mutex_unlock(&g_lock);
    return RET_OK;
}

/* settings the stand-in accepts and does not need */
JNIEXPORT jint JNICALL ISI(serviceSetInterface)(CLS, jint id, jstring device, jstring ip) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(serviceSetServer)(CLS, jint id, jstring server, jint type) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(serviceSetCredentials)(CLS, jint id, jstring u, jstring p, jstring r) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(serviceSetCallerId)(CLS, jint id, jstring a, jstring b, jstring c) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(serviceSetInstanceId)(CLS, jint id, jstring inst) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(serviceSetFilePath)(CLS, jint id, jstring r, jstring w) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(serviceSetTestName)(CLS, jint id, jstring name) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(serviceSetCapabilities)(CLS, jint id, jstring caps) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(serviceSetBsid)(CLS, jint id, jint bsid, jstring name) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(serviceMakeCidPrivate)(CLS, jint id, jint on) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(serviceBlockUser)(CLS, jint id, jstring uri) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(serviceUnblockUser)(CLS, jint id, jstring uri) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(setProvisioningData)(CLS, jint id, jstring xml) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(setChatNickname)(CLS, jint id, jstring nick) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(addCoderToService)(CLS, jint id, jstring name, jstring desc) { return RET_OK; }
JNIEXPORT jint JNICALL ISI(removeCoderFromService)(CLS, jint id, jstring name) { return RET_OK; }

/* the stand-in never requests timers, so there is none to read or expire */
JNIEXPORT jint JNICALL ISI(readTimer)(CLS, jint id, jobject ms) { return RET_INVALID_TIMER_ID; }
JNIEXPORT jint JNICALL ISI(timerTimeout)(CLS, jint id) { return RET_INVALID_TIMER_ID; }

/* nor does it send telephone events from the remote side */
JNIEXPORT jint JNICALL ISI(getTelEventFromRemote)(CLS, jint id, jobject a, jobject b, jobject c,
                                                  jobject d, jobject e, jobject f) {
    return RET_INVALID_TEL_EVENT_ID;
}

JNIEXPORT jint JNICALL ISI(initiateCall)(CLS, jobject out, jint svc, jstring to, jstring suri,
                                         jint flags, jstring media, jstring uuid) {
    char remote[ADDR_SZ], id[ADDR_SZ];
    get_str(env, to, remote, sizeof(remote));
    get_str(env, uuid, id, sizeof(id));
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jstring mode = (jstring) (*env)->CallStaticObjectMethod(env, sys,
            (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
            (*env)->NewStringUTF(env, "isi.standin.answer"));
    char answer[16];
    get_str(env, mode, answer, sizeof(answer));
    pthread_mutex_lock(&g_lock);
    call_t *c = new_call(svc, 0, remote, id);
    int callId = c ? c->id : 0;
    if (c) {
        if (!c->uuid[0]) snprintf(c->uuid, ADDR_SZ, "standin-%d-%ld", callId, (long) time(NULL));
        push(svc, callId, ID_CALL, EV_CALL_TRYING, "");
        if (strcmp(answer, "manual") != 0) push_after(ANSWER_MS, svc, callId, ID_CALL, EV_CALL_ACCEPTED, "");
    }
    pthread_mutex_unlock(&g_lock);
    if (!c) return RET_FAILED;
    set_int(env, out, callId);
    return RET_OK;
}

/* runs op on the call under the lock; INVALID_CALL_ID when there is no such call */
#define WITH_CALL(idv, body) do { \
        int rc_ = RET_OK; \
        pthread_mutex_lock(&g_lock); \
        call_t *c = find_call(idv); \
        if (!c) rc_ = RET_INVALID_CALL_ID; else { body; } \
        pthread_mutex_unlock(&g_lock); \
        return rc_; } while (0)

JNIEXPORT jint JNICALL ISI(acknowledgeCall)(CLS, jint id) { WITH_CALL(id, (void) c); }

JNIEXPORT jint JNICALL ISI(acceptCall)(CLS, jint id) {
    WITH_CALL(id, set_state(c, CS_ACTIVE); push(c->svc, id, ID_CALL, EV_CALL_ACCEPT_ACK, ""));
}

JNIEXPORT jint JNICALL ISI(rejectCall)(CLS, jint id) {
    WITH_CALL(id, end_call(c, "CODE:603 REASON:Decline"));
}

JNIEXPORT jint JNICALL ISI(unavailCall)(CLS, jint id) {
    WITH_CALL(id, end_call(c, "CODE:480 REASON:Temporarily Unavailable"));
}

JNIEXPORT jint JNICALL ISI(forwardCall)(CLS, jint id, jstring to) {
    WITH_CALL(id, end_call(c, "CODE:302 REASON:Moved Temporarily"));
}

JNIEXPORT jint JNICALL ISI(terminateCall)(CLS, jint id) {
    WITH_CALL(id, end_call(c, "CODE:16 REASON:Normal call clearing"));
}

/* torn down locally to be set up again on the new network: no disconnect goes out */
JNIEXPORT jint JNICALL ISI(terminateCallForRecover)(CLS, jint id) {
    WITH_CALL(id, c->used = 0; if (!any_connected() && g_vhw_started) vhw_push(JVHW_STOP));
}

JNIEXPORT jint JNICALL ISI(holdCall)(CLS, jint id) {
    WITH_CALL(id, set_state(c, CS_HOLD); push(c->svc, id, ID_CALL, EV_CALL_HOLD, ""));
}

JNIEXPORT jint JNICALL ISI(resumeCall)(CLS, jint id) {
    WITH_CALL(id, c->state = CS_ACTIVE; push(c->svc, id, ID_CALL, EV_CALL_RESUME, ""));
}

JNIEXPORT jint JNICALL ISI(acceptCallModify)(CLS, jint id) { WITH_CALL(id, (void) c); }

/* the transfer report comes ahead of the disconnect */
static void transferred(call_t *c) {
    drop_pending(c->id);
    push(c->svc, c->id, ID_CALL, EV_CALL_XFER_COMPLETED, "");
    end_call_keeping(c, "CODE:16 REASON:Transferred", 1);
}

JNIEXPORT jint JNICALL ISI(blindTransferCall)(CLS, jint id, jstring to) { WITH_CALL(id, transferred(c)); }

JNIEXPORT jint JNICALL ISI(attendedTransferCall)(CLS, jint id, jstring to) { WITH_CALL(id, transferred(c)); }

JNIEXPORT jint JNICALL ISI(consultativeTransferCall)(CLS, jint id, jint other) {
    WITH_CALL(id, if (!find_call(other)) rc_ = RET_INVALID_CALL_ID; else transferred(c));
}

JNIEXPORT jint JNICALL ISI(sendTelEventToRemote)(CLS, jobject out, jint id, jint type, jint digit,
                                                 jint duration) {
    int telId = 0;
    char desc[DESC_SZ];
    pthread_mutex_lock(&g_lock);
    call_t *c = find_call(id);
    if (c && c->state >= CS_ACTIVE) {
        telId = g_next_tel++;
        snprintf(desc, sizeof(desc), "DTMF:%c", (char) digit);
        push(c->svc, telId, ID_TEL_EVENT, EV_TEL_EVENT_SEND_OK, desc);
    }
    pthread_mutex_unlock(&g_lock);
    if (!telId) return RET_INVALID_CALL_ID;
    set_int(env, out, telId);
    return RET_OK;
}

JNIEXPORT jint JNICALL ISI(getCallState)(CLS, jint id, jobject state) {
    int s = 0, rc = RET_OK;
    pthread_mutex_lock(&g_lock);
    call_t *c = find_call(id);
    if (c) s = c->state; else rc = RET_INVALID_CALL_ID;
    pthread_mutex_unlock(&g_lock);
    if (rc == RET_OK) set_int(env, state, s);
    return rc;
}

/* local address, remote address, call uuid */
JNIEXPORT jint JNICALL ISI(getCallHeader)(CLS, jint id, jobject local, jobject remote, jobject uuid) {
    char l[ADDR_SZ], r[ADDR_SZ], u[ADDR_SZ];
    pthread_mutex_lock(&g_lock);
    call_t *c = find_call(id);
    if (c) { strcpy(l, c->local); strcpy(r, c->remote); strcpy(u, c->uuid); }
    pthread_mutex_unlock(&g_lock);
    if (!c) return RET_INVALID_CALL_ID;
    set_str(env, local, l);
    set_str(env, remote, r);
    set_str(env, uuid, u);
    return RET_OK;
}

/* audio only */
JNIEXPORT jint JNICALL ISI(getCallSessionType)(CLS, jint id, jobject type) {
    pthread_mutex_lock(&g_lock);
    call_t *c = find_call(id);
    pthread_mutex_unlock(&g_lock);
    if (!c) return RET_INVALID_CALL_ID;
    set_int(env, type, 1);
    return RET_OK;
}

JNIEXPORT jint JNICALL ISI(setInCallStatistics)(CLS, jint id, jint on) { WITH_CALL(id, c->stats = on); }

/* jitter ms, round trip ms, loss %, kbps in, kbps out, packets sent, received, lost:
 * one 20 ms G.711 packet each way since the call connected, none lost */
JNIEXPORT jint JNICALL ISI(getActiveCallStatistics)(CLS, jint id, jobject p1, jobject p2,
                                                    jobject p3, jobject p4, jobject p5,
                                                    jobject p6, jobject p7, jobject p8) {
    struct timespec now;
    long ms = 0;
    pthread_mutex_lock(&g_lock);
    call_t *c = find_call(id);
    if (c && c->state >= CS_ACTIVE) {
        clock_gettime(CLOCK_MONOTONIC, &now);
        ms = (now.tv_sec - c->since.tv_sec) * 1000L + (now.tv_nsec - c->since.tv_nsec) / 1000000L;
    }
    int ok = c && c->state >= CS_ACTIVE;
    pthread_mutex_unlock(&g_lock);
    if (!ok) return RET_INVALID_CALL_ID;
    int packets = (int) (ms / 20);
    set_int(env, p1, 2);
    set_int(env, p2, 40);
    set_int(env, p3, 0);
    set_int(env, p4, 64);
    set_int(env, p5, 64);
    set_int(env, p6, packets);
    set_int(env, p7, packets);
    set_int(env, p8, 0);
    return RET_OK;
}

/* ---- MC and SAPP (media core and SIP application) ---- */

JNIEXPORT void JNICALL Java_com_talvono_protocols_McJni_PROTO_1init(CLS, jstring dir) { }
JNIEXPORT void JNICALL Java_com_talvono_protocols_McJni_PROTO_1logfile(CLS, jstring name) { }
JNIEXPORT void JNICALL Java_com_talvono_protocols_ProtoJni_PROTO_1init(CLS, jstring dir) { }
JNIEXPORT void JNICALL Java_com_talvono_protocols_ProtoJni_PROTO_1logfile(CLS, jstring name) { }

/* a configuration must be given */
JNIEXPORT jint JNICALL Java_com_talvono_protocols_McJni_MC_1init(CLS, jstring xml, jint len) {
    return (xml && len > 0) ? RET_OK : RET_FAILED;
}

JNIEXPORT void JNICALL Java_com_talvono_protocols_McJni_MC_1runVtspr(CLS) {
    pthread_mutex_lock(&g_mc_lock);
    int gen = g_mc_gen;
    while (gen == g_mc_gen) pthread_cond_wait(&g_mc_cond, &g_mc_lock);
    pthread_mutex_unlock(&g_mc_lock);
}

JNIEXPORT jint JNICALL Java_com_talvono_protocols_McJni_MC_1shutdown(CLS) {
    pthread_mutex_lock(&g_mc_lock);
    g_mc_gen++;
    pthread_cond_broadcast(&g_mc_cond);
    pthread_mutex_unlock(&g_mc_lock);
    return RET_OK;
}

JNIEXPORT jint JNICALL Java_com_talvono_protocols_ProtoJni_SAPP_1init(CLS, jstring xml, jint len) {
    return (xml && len > 0) ? RET_OK : RET_FAILED;
}

JNIEXPORT jint JNICALL Java_com_talvono_protocols_ProtoJni_SAPP_1shutdown(CLS) { return RET_OK; }

/* ---- JVHW: silent audio device ---- */

#define VHW(name) Java_com_talvono_protocols_jvhw_JvhwJNI_##name

JNIEXPORT jint JNICALL VHW(JVHW_1init)(CLS, jstring dir) {
    pthread_mutex_lock(&g_vhw_lock);
    g_vhw_head = g_vhw_count = 0;
    pthread_mutex_unlock(&g_vhw_lock);
    vhw_push(JVHW_ATTACH);
    pthread_mutex_lock(&g_lock);
    g_vhw_started = 1;
    if (any_connected()) vhw_push(JVHW_START);
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT void JNICALL VHW(JVHW_1destroy)(CLS) {
    pthread_mutex_lock(&g_lock);
    g_vhw_started = 0;
    pthread_mutex_unlock(&g_lock);
    vhw_push(JVHW_DESTROY);
}

JNIEXPORT jint JNICALL VHW(JVHW_1getEvent)(CLS) {
    pthread_mutex_lock(&g_vhw_lock);
    while (g_vhw_count == 0) pthread_cond_wait(&g_vhw_cond, &g_vhw_lock);
    int cmd = g_vhw_queue[g_vhw_head];
    g_vhw_head = (g_vhw_head + 1) % QUEUE_SZ;
    g_vhw_count--;
    pthread_mutex_unlock(&g_vhw_lock);
    return cmd;
}

/* one 10 ms frame of silence per 10 ms */
JNIEXPORT jint JNICALL VHW(JVHW_1getData)(CLS, jlong buffer) {
    usleep(10 * 1000);
    if (buffer) memset((void *) (intptr_t) buffer, 0, FRAME_SAMPLES * sizeof(short));
    return 1;
}

JNIEXPORT jint JNICALL VHW(JVHW_1putData)(CLS, jlong buffer) { return 0; }

JNIEXPORT jlong JNICALL VHW(new_1VhwArray)(CLS, jint n) {
    return (jlong) (intptr_t) calloc(n > 0 ? n : 1, sizeof(short));
}

JNIEXPORT void JNICALL VHW(delete_1VhwArray)(CLS, jlong p) { free((void *) (intptr_t) p); }

JNIEXPORT jshort JNICALL VHW(VhwArray_1getitem)(CLS, jlong p, jobject self, jint i) {
    return ((short *) (intptr_t) p)[i];
}

JNIEXPORT void JNICALL VHW(VhwArray_1setitem)(CLS, jlong p, jobject self, jint i, jshort v) {
    ((short *) (intptr_t) p)[i] = v;
}

JNIEXPORT jlong JNICALL VHW(VhwArray_1cast)(CLS, jlong p, jobject self) { return p; }

JNIEXPORT jlong JNICALL VHW(VhwArray_1frompointer)(CLS, jlong p) { return p; }
