/*
 * Stand-in for the native conference engine libconference (a media server's client, which can't
 * be had here and is not rebuilt). It lets the app's code run as a one-person meeting would:
 * StartConference logs the user in at once and reports it through OnUserEvent (60 login info,
 * 2 entered, 6 user list changed); GetUserList lists that user; the media calls carry nothing
 * (GetAudioData plays silence at the pace of real audio).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* The one participant: this user. */
static char user_name[256] = "";
static int is_moderator = 0;
static int conf_mode = 0;

/* Copies the value of "key" from a flat JSON object (string or number) into out. */
static void json_value(const char *json, const char *key, char *out, size_t size) {
    char pattern[64];
    snprintf(pattern, sizeof pattern, "\"%s\":", key);
    const char *p = strstr(json, pattern);
    out[0] = 0;
    if (p == NULL) return;
    p += strlen(pattern);
    while (*p == ' ') p++;
    int quoted = *p == '"';
    if (quoted) p++;
    size_t n = 0;
    while (*p && n + 1 < size && (quoted ? *p != '"' : (*p != ',' && *p != '}'))) out[n++] = *p++;
    out[n] = 0;
}

static void on_user_event(JNIEnv *env, jobject self, int id, const char *json) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "OnUserEvent", "(ILjava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, json);
    (*env)->CallVoidMethod(env, self, m, id, s);
    (*env)->DeleteLocalRef(env, s);
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_oblerex_jst_service_ConferenceMediator_##name

FN(jboolean, InitializeConference)(JNIEnv *env, jobject self) { return JNI_TRUE; }

FN(jboolean, ExitConference)(JNIEnv *env, jobject self) { return JNI_TRUE; }

FN(jboolean, StartConference)(JNIEnv *env, jobject self, jstring json_str) {
    const char *json = (*env)->GetStringUTFChars(env, json_str, NULL);
    char value[256];
    /* user_name is "<guest id>||<display name>"; the name is the part after the bars. */
    json_value(json, "user_name", value, sizeof value);
    const char *bars = strstr(value, "||");
    snprintf(user_name, sizeof user_name, "%s", bars ? bars + 2 : value);
    json_value(json, "is_author", value, sizeof value);
    is_moderator = atoi(value) == 1;
    json_value(json, "conf_mode", value, sizeof value);
    conf_mode = atoi(value);
    (*env)->ReleaseStringUTFChars(env, json_str, json);

    char login[256];
    snprintf(login, sizeof login,
             "{\"user_id\":1,\"coference_mode\":%d,\"video_max_width\":640,"
             "\"video_max_height\":480,\"is_room_starter\":%s,\"view_id\":1}",
             conf_mode, is_moderator ? "true" : "false");
    on_user_event(env, self, 60, login);
    on_user_event(env, self, 2, "{}");
    on_user_event(env, self, 6, "{}");
    return JNI_TRUE;
}

FN(jstring, GetUserList)(JNIEnv *env, jobject self) {
    char list[1024];
    snprintf(list, sizeof list,
             "[{\"user_id\":1,\"user_name\":\"%s\",\"user_type\":%d,\"has_audio\":true,"
             "\"has_video\":true,\"audio_running\":true,\"video_running\":true,"
             "\"is_speaker\":%s,\"is_presenter\":%s,\"is_screener\":false,"
             "\"is_screen_controller\":false,\"hand_up_speaking\":false,"
             "\"hand_up_presenter\":false,\"hand_up_screen_control\":false,"
             "\"local_audio\":true,\"local_video\":true,\"remote_audio\":true,"
             "\"remote_video\":true,\"is_monitor\":false,\"is_locked\":false,"
             "\"is_monitored\":false,\"image_col_1\":0,\"image_col_2\":0,\"image_col_3\":0,"
             "\"image_col_4\":0,\"image_col_5\":0,\"image_col_6\":0}]",
             user_name, is_moderator ? 1 : 0, is_moderator ? "true" : "false",
             is_moderator ? "true" : "false");
    return (*env)->NewStringUTF(env, list);
}

FN(jboolean, SendCommand)(JNIEnv *env, jobject self, jint command_id, jstring param) { return JNI_TRUE; }

FN(jstring, GetMenuOption)(JNIEnv *env, jobject self, jint menu_id) { return (*env)->NewStringUTF(env, "[]"); }

FN(jstring, GetAudioConfParam)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "{\"agc_gain\":1.0,\"agc_default\":1.0,\"delay\":0,\"aec_ratio\":1.0}");
}

/* One frame of silence each 20 ms, as 16 kHz audio would come in. */
FN(jint, GetAudioData)(JNIEnv *env, jobject self, jbyteArray data, jint len) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    memset(bytes, 0, len);
    (*env)->ReleaseByteArrayElements(env, data, bytes, 0);
    struct timespec frame = {0, 20 * 1000 * 1000};
    nanosleep(&frame, NULL);
    return len;
}

FN(void, LoadVideoData)(JNIEnv *env, jobject self) {}
FN(void, SetInputSampleRate)(JNIEnv *env, jobject self, jint rate) {}
FN(void, SetOutputSampleRate)(JNIEnv *env, jobject self, jint rate) {}
FN(void, ForwardLocalRawVideo)(JNIEnv *env, jobject self, jbyteArray b, jint len, jint w, jint h, jint cs) {}
FN(void, SendVideo)(JNIEnv *env, jobject self, jbyteArray b, jint len, jint w, jint h, jint cs) {}
FN(void, SendEncodedVideo)(JNIEnv *env, jobject self, jbyteArray b, jint len, jint w, jint h, jint cs, jboolean key) {}
FN(void, CommitHardwareDecodeResult)(JNIEnv *env, jobject self, jbyteArray b, jint len, jint w, jint h, jint cs, jint uid) {}
FN(void, SendAudio)(JNIEnv *env, jobject self, jbyteArray b, jint len) {}
FN(void, FilterUserVideo)(JNIEnv *env, jobject self, jint uid, jboolean enable) {}
FN(void, SetVideoParam)(JNIEnv *env, jobject self, jint w, jint h, jint quality) {}
FN(void, EnableAGC)(JNIEnv *env, jobject self, jboolean enable) {}
FN(void, EnableAEC)(JNIEnv *env, jobject self, jboolean enable) {}
FN(void, SetAudioConfParam)(JNIEnv *env, jobject self, jfloat gain, jfloat def, jint delay, jfloat ratio) {}
