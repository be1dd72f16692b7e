/*
 * Stand-in for the native conference engine libconference (a media server's client, which can't
 * be had here and is not rebuilt). It lets the app's code run as a one-person meeting would:
 * StartConference logs the user in at once and reports it through OnUserEvent (60 login info,
 * 2 entered, 6 user list changed, 13 for a moderator); GetUserList lists that user, a moderator
 * as presenter and main venue with the icon columns the app reads those roles from (image_col_2 9,
 * image_col_1 16), anyone else as a participant (image_col_1 2), the other columns blank (16);
 * SendCommand answers the in-meeting commands with their events; the media calls carry nothing
 * (GetAudioData plays silence and SendAudio takes the recording, each at the pace of real audio).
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
static int video_width = 640, video_height = 480;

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
    video_width = 640;
    video_height = 480;
    (*env)->ReleaseStringUTFChars(env, json_str, json);

    char login[256];
    snprintf(login, sizeof login,
             "{\"user_id\":1,\"coference_mode\":%d,\"video_max_width\":640,"
             "\"video_max_height\":480,\"is_room_starter\":%s,\"view_id\":1}",
             conf_mode, is_moderator ? "true" : "false");
    on_user_event(env, self, 60, login);
    on_user_event(env, self, 2, "{}");
    on_user_event(env, self, 6, "{}");
    if (is_moderator) {
        on_user_event(env, self, 13, "{\"user_id\":1,\"status\":1}");
    }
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
             "\"is_monitored\":false,\"image_col_1\":%d,\"image_col_2\":%d,\"image_col_3\":16,"
             "\"image_col_4\":16,\"image_col_5\":16,\"image_col_6\":16}]",
             user_name, is_moderator ? 1 : 0, is_moderator ? "true" : "false",
             is_moderator ? "true" : "false", is_moderator ? 16 : 2, is_moderator ? 9 : 16);
    return (*env)->NewStringUTF(env, list);
}

/*
 * The commands of the in-meeting screen, answered with the events it waits for: 39 / 41 switch
 * this user's microphone / camera (23 / 24), 12 / 15 ask to speak / give it up (16: granted at
 * once, nobody else is there to refuse), 11 / 14 accept becoming presenter / speaker (15 / 16),
 * 9 asks to present (86: allowed), 21 sets the conference mode (12), 63 the video size (65);
 * a mode or size that is already in force changes nothing and is not reported.
 * The rest (chat, layout, device report, commands on other participants) need no answer here.
 */
FN(jboolean, SendCommand)(JNIEnv *env, jobject self, jint command_id, jstring param) {
    char value[64] = "", height[16] = "", event[160];
    if (param != NULL) {
        const char *json = (*env)->GetStringUTFChars(env, param, NULL);
        const char *key = command_id == 21 ? "mode" : command_id == 63 ? "video_width" : "enable";
        json_value(json, key, value, sizeof value);
        json_value(json, "video_height", height, sizeof height);
        (*env)->ReleaseStringUTFChars(env, param, json);
    }
    switch (command_id) {
    case 39:
    case 41:
        snprintf(event, sizeof event, "{\"user_id\":1,\"channel\":0,\"enable\":%s}",
                 atoi(value) ? "true" : "false");
        on_user_event(env, self, command_id == 39 ? 23 : 24, event);
        break;
    case 12:
    case 14:
    case 15:
        snprintf(event, sizeof event, "{\"user_id\":1,\"status\":%d}", command_id == 15 ? 0 : 1);
        on_user_event(env, self, 16, event);
        break;
    case 11:
        on_user_event(env, self, 15, "{\"user_id\":1,\"status\":1}");
        break;
    case 9:
        on_user_event(env, self, 86, "{\"status\":1}");
        break;
    case 21:
        if (atoi(value) == conf_mode) {
            break; /* the mode it is in already: nothing changes */
        }
        conf_mode = atoi(value);
        snprintf(event, sizeof event, "{\"conf_mode\":%d}", conf_mode);
        on_user_event(env, self, 12, event);
        break;
    case 63:
        if (atoi(value) == video_width && atoi(height) == video_height) {
            break; /* the size it has already: nothing changes */
        }
        video_width = atoi(value);
        video_height = atoi(height);
        snprintf(event, sizeof event, "{\"video_width\":%d,\"video_height\":%d}", video_width, video_height);
        on_user_event(env, self, 65, event);
        break;
    }
    return JNI_TRUE;
}

/* What a moderator may do to another participant: hand over the host role (command 1, the one
 * TransModerator sends), kick out (2). */
FN(jstring, GetMenuOption)(JNIEnv *env, jobject self, jint menu_id) {
    return (*env)->NewStringUTF(env, menu_id == 1 || !is_moderator ? "[]"
            : "[{\"menu_comm_id\":1,\"menu_res_id\":2},{\"menu_comm_id\":2,\"menu_res_id\":11}]");
}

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
FN(void, SendVideo)(JNIEnv *env, jobject self, jbyteArray b, jint len, jint w, jint h, jint cs) {}
FN(void, SendEncodedVideo)(JNIEnv *env, jobject self, jbyteArray b, jint len, jint w, jint h, jint cs, jboolean key) {}
FN(void, CommitHardwareDecodeResult)(JNIEnv *env, jobject self, jbyteArray b, jint len, jint w, jint h, jint cs, jint uid) {}
/* Takes the recorded audio at its own pace: len bytes of 16 kHz 16-bit audio last len / 32 ms. */
FN(void, SendAudio)(JNIEnv *env, jobject self, jbyteArray b, jint len) {
    struct timespec frame = {0, (len > 0 ? len : 640) / 32 * 1000 * 1000L};
    nanosleep(&frame, NULL);
}
FN(void, FilterUserVideo)(JNIEnv *env, jobject self, jint uid, jboolean enable) {}
FN(void, SetVideoParam)(JNIEnv *env, jobject self, jint w, jint h, jint quality) {}
FN(void, EnableAGC)(JNIEnv *env, jobject self, jboolean enable) {}
FN(void, EnableAEC)(JNIEnv *env, jobject self, jboolean enable) {}
FN(void, SetAudioConfParam)(JNIEnv *env, jobject self, jfloat gain, jfloat def, jint delay, jfloat ratio) {}
