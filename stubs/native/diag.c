/*
 * Stand-in for the maker's native diagnosis libraries, which can't be had. One small JNI library,
 * built under every name LibInfoTool loads. It plays the diagnosis program: SetOption(0) runs the
 * project's own DiagnoseMenu on the calling thread, and the event natives hand the user's events to
 * DiagnoseMenu's static setters, as the bridges' debug branches do. Device natives answer from the
 * state kept here and from the Bluetooth link, which is reached through BluetoothForJNIUtil (the
 * class the maker's library moves VCI bytes with). What DiagnoseMenu lacks is driven here, plainly:
 * the end of the MIL check, reading the VIN (AutoVIN), the car's VIN for the vehicle information,
 * online VIN decoding, the firmware upgrade. The app's public handlers (DefaultPublicInterface) are
 * called where the app shows the program's flow: see report_car_vin and JniStartDecordVINOnLine.
 */
#include <jni.h>
#include <ctype.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>

#define PKG "com/ixteto/baselibrary/diagnose/"
#define JNI(cls, name) Java_com_ixteto_baselibrary_diagnose_jniinterface_##cls##_##name
#define LOG(...) do { if (g_log) { fprintf(stderr, "diag: " __VA_ARGS__); fputc('\n', stderr); } } while (0)

/* The simulated car: the VIN DiagnoseMenu's vehicle information shows. */
#define CAR_VIN "WDC2220571A123456"
#define HW_VERSION "V1.00"
#define SW_VERSION "V1.00"
#define ECU_VOLTAGE 12.6

static JavaVM *g_vm;
static int g_log;
static int g_option;

/* Settings the app pushes (DiagnoseUseCase.configure and the VIN screens). */
static char s_so_path[256], s_sys_version[64], s_scan_path[256], s_exe_path[256], s_vin_path[256];
static char s_vehicle[64], s_vehicle_folder[64], s_language[16], s_unit[16], s_autovin_vehicle[64];
static char s_car_vin[32], s_car_type[64], s_car_brand[64], s_car_year[32], s_car_area[64];
static int s_vehicle_area_id;
static int s_scan_systems[32], s_scan_system_count;

/* The VCI: link wanted (SetVCIConnected / SetVCIAutoConnect), link open, device opened for an
 * upgrade, last answer to IsVCIConnected; its serial (its Bluetooth name) and firmware version. */
static pthread_mutex_t g_link_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_link_allowed, g_link_open, g_device_open, g_vci_connected;
static char s_serial[64];
static int g_serial_written;  /* a serial written by the app outlasts the Bluetooth name read */
static char s_fw_version[32] = "V1.00";
static volatile int g_vin_cancel;

enum { C_MENU, C_VDT, C_BTJNI, C_BTUTIL, C_INDEX, C_MIL, C_AUTOVIN, C_COUNT };
static const char *class_names[C_COUNT] = {
    PKG "datastream/DiagnoseMenu", PKG "jniinterface/VdtPublicJniInterface",
    PKG "bluetool/BluetoothForJNIUtil", PKG "bluetool/BluetoothUtil", PKG "usecase/MenuIndexLoader",
    PKG "jniinterface/MILStatusCheckJniInterface", PKG "AutoVINOpr"
};
static jclass classes[C_COUNT];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* Looked up once, from a native method, so with the app's class loader; kept as a global ref for
 * the threads started here. */
static jclass klass(JNIEnv *env, int id)
{
    if (!classes[id]) {
        jclass local = (*env)->FindClass(env, class_names[id]);
        if (!local)
            return NULL;
        classes[id] = (*env)->NewGlobalRef(env, local);
        (*env)->DeleteLocalRef(env, local);
    }
    return classes[id];
}

/* A Java exception from Bluetooth or callback code is reported and cleared: the real library
 * would not throw into the caller either. */
static int failed(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env))
        return 0;
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

static void keep(JNIEnv *env, jstring js, char *buf, size_t size)
{
    const char *s;
    buf[0] = 0;
    if (js && (s = (*env)->GetStringUTFChars(env, js, NULL))) {
        snprintf(buf, size, "%s", s);
        (*env)->ReleaseStringUTFChars(env, js, s);
    }
}

static void start_thread(void *(*fn)(void *), void *arg)
{
    pthread_t t;
    if (pthread_create(&t, NULL, fn, arg) == 0)
        pthread_detach(t);
}

static JNIEnv *attach(void)
{
    JNIEnv *env = NULL;
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL) != 0)
        return NULL;
    return env;
}

/* ---- The program: DiagnoseMenu ---- */

static void menu_event(JNIEnv *env, const char *setter, int value)
{
    jclass c;
    jmethodID m;
    LOG("%s(%d)", setter, value);
    if ((*env)->ExceptionCheck(env) || !(c = klass(env, C_MENU)))
        return;
    if ((m = (*env)->GetStaticMethodID(env, c, setter, "(I)V")))
        (*env)->CallStaticVoidMethod(env, c, m, value);
}

static void menu_finish(JNIEnv *env)
{
    jclass c;
    jmethodID m;
    if ((*env)->ExceptionCheck(env) || !(c = klass(env, C_MENU)))
        return;
    if ((m = (*env)->GetStaticMethodID(env, c, "finish", "()V")))
        (*env)->CallStaticVoidMethod(env, c, m);
}

/* Callbacks need MenuIndexLoader's maps: wait up to 10 s for them. */
static void wait_for_indexes(JNIEnv *env)
{
    jclass c = klass(env, C_INDEX);
    jmethodID m = c ? (*env)->GetStaticMethodID(env, c, "isLoaded", "()Z") : NULL;
    int i;
    for (i = 0; m && i < 200 && !(*env)->CallStaticBooleanMethod(env, c, m); i++)
        usleep(50000);
}

JNIEXPORT jint JNICALL JNI(VdtPublicJniInterface, SetOption)(JNIEnv *env, jclass cls, jint option)
{
    jclass c;
    jmethodID init, start;
    jobject program;
    LOG("SetOption(%d)", option);
    g_option = option;
    if (option != 0)
        return 0;
    wait_for_indexes(env);
    if (!(c = klass(env, C_MENU)))
        return -1;
    init = (*env)->GetMethodID(env, c, "<init>", "()V");
    start = (*env)->GetMethodID(env, c, "start", "()V");
    if (!init || !start || !(program = (*env)->NewObject(env, c, init)))
        return -1;
    (*env)->CallVoidMethod(env, program, start);  /* the whole session, until the menu ends */
    (*env)->DeleteLocalRef(env, program);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* Ends the program wherever it waits: every screen's loop and the menu see -1. */
JNIEXPORT void JNICALL JNI(VdtPublicJniInterface, JniStopScanThread)(JNIEnv *env, jclass cls)
{
    static const char *setters[] = {
        "setDtcEvent", "setFreezeFrameEvent", "setCarInfoEvent", "setExhaustEvent", "setMilEvent",
        "setEmissionEvent", "setMessageBoxEvent", "setDataStreamEvent", "setSelectCarEvent", "setGroupListEvent",
        "setMenuChoice"
    };
    size_t i;
    for (i = 0; i < sizeof setters / sizeof setters[0]; i++)
        menu_event(env, setters[i], -1);
    menu_finish(env);
}

/* Event natives: each hands its event to DiagnoseMenu's setter, as the bridge's debug branch does. */
#define EVENT(cls, name, setter, value) \
    JNIEXPORT void JNICALL JNI(cls, name)(JNIEnv *env, jclass c) { menu_event(env, setter, value); }
#define EVENT_ARG(cls, name, setter) \
    JNIEXPORT void JNICALL JNI(cls, name)(JNIEnv *env, jclass c, jint v) { menu_event(env, setter, v); }

static void report_car_vin(JNIEnv *env);

/* Vehicle information (menu 6): the program reads the car's VIN before it fills the screen. */
JNIEXPORT void JNICALL JNI(HmPgMenuJniInterface, JniMenuOnItemClick)(JNIEnv *env, jclass c, jint id)
{
    if (id == 6)
        report_car_vin(env);
    menu_event(env, "setMenuChoice", id);
}

EVENT(HmPgMenuJniInterface, JniHmPgTabBtClick, "setDataStreamEvent", -1)  /* home tab: leave the stream */

JNIEXPORT void JNICALL JNI(HmPgMenuJniInterface, JniMenuOnEscClick)(JNIEnv *env, jclass c)
{
    menu_event(env, "setMenuChoice", -1);
    menu_finish(env);
}

EVENT_ARG(DTCJniInterface, JniStartScanItem, "setDtcEvent")
EVENT_ARG(DTCJniInterface, JniClearCode, "setDtcEvent")
EVENT(DTCJniInterface, JniEscClick, "setDtcEvent", -1)
EVENT(DTCJniInterface, JniJumpToShowFreezeFrame, "setDtcEvent", 8)
EVENT(DTCJniInterface, JniClearAllCode, "setDtcEvent", 6)       /* DiagnoseMenu's "Clear All Codes" */
EVENT(DTCJniInterface, JniCancelScanning, "setDtcEvent", -2)    /* drops a scan not yet taken */

/* Vehicle information from the trouble codes: the car's VIN is read first, as from the menu. */
JNIEXPORT void JNICALL JNI(DTCJniInterface, JniJumpToCarsInf)(JNIEnv *env, jclass c)
{
    report_car_vin(env);
    menu_event(env, "setDtcEvent", 7);
}

JNIEXPORT void JNICALL JNI(DTCJniInterface, JniStartScanning)(JNIEnv *env, jclass c)
{
    menu_event(env, "setDtcEvent", s_scan_system_count > 0 ? s_scan_systems[0] : 0);
}

JNIEXPORT void JNICALL JNI(DTCJniInterface, JniSetScanSubSystem)(JNIEnv *env, jclass c, jintArray systems)
{
    jsize n = systems ? (*env)->GetArrayLength(env, systems) : 0;
    if (n > 32)
        n = 32;
    if (n > 0)
        (*env)->GetIntArrayRegion(env, systems, 0, n, s_scan_systems);
    s_scan_system_count = n;
}

EVENT(FreezeFrameJniInterface, JniEscClick, "setFreezeFrameEvent", -1)
EVENT(CarsInfJniInterface, JniEscClick, "setCarInfoEvent", -1)
EVENT(MILStatusCheckJniInterface, JniEscClick, "setMilEvent", -1)
EVENT(ExhaustGasCheckJniInterface, JniEscClick, "setExhaustEvent", -1)
EVENT(EmissionJniInterface, JniOnEscClick, "setEmissionEvent", -1)
EVENT(EmissionJniInterface, JniStartCheck, "setEmissionEvent", 1)  /* event 1 runs the check */
EVENT(EmissionJniInterface, JniStopCheck, "setEmissionEvent", 2)
EVENT(DataStreamJniInterface, JniEscClick, "setDataStreamEvent", -1)
EVENT(DataStreamJniInterface, JniStopGetDataStreamData, "setDataStreamEvent", -1)

EVENT(MessageBoxJniInterface, JniOnOkClick, "setMessageBoxEvent", 0)
EVENT(MessageBoxJniInterface, JniOnCancelClick, "setMessageBoxEvent", 1)
EVENT(MessageBoxJniInterface, JniOnYesClick, "setMessageBoxEvent", 2)
EVENT(MessageBoxJniInterface, JniOnNoClick, "setMessageBoxEvent", 3)
EVENT(MessageBoxJniInterface, JniOnStartClick, "setMessageBoxEvent", 4)
EVENT(MessageBoxJniInterface, JniMessageBoxOnEscClick, "setMessageBoxEvent", -1)
EVENT(MessageBoxJniInterface, JniMessageBoxOnTimerReturn, "setMessageBoxEvent", -1)  /* time ran out: the box ends */
EVENT_ARG(MessageBoxJniInterface, JniOnFreeBtnClick, "setMessageButtonEvent")
EVENT_ARG(MessageBoxJniInterface, JniMessageBoxOnBtnClick, "setMessageButtonEvent")

/* The Mode 6 table has no events in DiagnoseMenu: the values it shows are fixed. */
JNIEXPORT void JNICALL JNI(ExhaustGasCheckJniInterface, JniStartCheck)(JNIEnv *env, jclass c)
{
    LOG("Mode 6 check start: the table is fixed");
}

JNIEXPORT void JNICALL JNI(ExhaustGasCheckJniInterface, JniStopCheck)(JNIEnv *env, jclass c)
{
    LOG("Mode 6 check stop: the table is fixed");
}

EVENT(UIGroupListJniInterface, JniEscClick, "setGroupListEvent", -1)

static jstring write_serial(JNIEnv *env, jstring json);

/* iType 11 style 0 is Esc on the car and year selector; iType 9 (the device controller) style 1
 * writes the VCI's serial. */
JNIEXPORT jstring JNICALL JNI(VdtPublicJniInterface, JniAppCallNativeReturnJson)(JNIEnv *env, jclass c,
        jint type, jint style, jstring json)
{
    if (type == 9 && style == 1)
        return write_serial(env, json);
    if (type == 11 && style == 0)
        menu_event(env, "setSelectCarEvent", -1);
    else
        LOG("AppCallNative(%d, %d): not handled", type, style);
    return NULL;
}

/* The MIL check DiagnoseMenu does not run: the rows are in place when the screen opens, so the
 * check ends half a second later, on its own thread (the program waits in Show meanwhile). */
static void *mil_check(void *arg)
{
    JNIEnv *env = attach();
    jmethodID m;
    if (!env)
        return NULL;
    usleep(500000);
    if ((m = (*env)->GetStaticMethodID(env, (jclass)arg, "NotifyCheckingOver", "()V")))
        (*env)->CallStaticVoidMethod(env, (jclass)arg, m);
    failed(env);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT void JNICALL JNI(MILStatusCheckJniInterface, JniStartCheck)(JNIEnv *env, jclass c)
{
    jclass mil = klass(env, C_MIL);
    if (mil)
        start_thread(mil_check, mil);
}

/* ---- Settings ---- */

#define SETTER(name, buf) \
    JNIEXPORT void JNICALL JNI(VdtPublicJniInterface, name)(JNIEnv *env, jclass c, jstring s) \
    { keep(env, s, buf, sizeof buf); LOG(#name " %s", buf); }

SETTER(JniSetDiagSoPath, s_so_path)
SETTER(JniSetDiagnoseSysVersion, s_sys_version)
SETTER(JniSetCurScanPath, s_scan_path)
SETTER(JniSetCurExePath, s_exe_path)
SETTER(JniSetDiagVinPath, s_vin_path)
SETTER(JniSetCurVehicle, s_vehicle)
SETTER(JniSetCurVehicleFolder, s_vehicle_folder)
SETTER(JniSetCurLanguage, s_language)
SETTER(JniSetCurUnitType, s_unit)
SETTER(JniSetAutoVinParseVehicle, s_autovin_vehicle)

JNIEXPORT void JNICALL JNI(VdtPublicJniInterface, JniSetLogSwitch)(JNIEnv *env, jclass c, jboolean on)
{
    g_log = on;
}

JNIEXPORT void JNICALL JNI(VdtPublicJniInterface, JniSetVehicleAreaToDiagVin)(JNIEnv *env, jclass c, jint area)
{
    s_vehicle_area_id = area;
}

JNIEXPORT jint JNICALL JNI(VdtPublicJniInterface, JniGetSignature)(JNIEnv *env, jclass c)
{
    return 0;
}

JNIEXPORT void JNICALL JNI(CarsInfJniInterface, JniSetVinCode)(JNIEnv *env, jclass c, jstring vin)
{
    keep(env, vin, s_car_vin, sizeof s_car_vin);
}

JNIEXPORT void JNICALL JNI(CarsInfJniInterface, JniSetCarBrandAndYear)(JNIEnv *env, jclass c, jstring brand, jstring year)
{
    keep(env, brand, s_car_brand, sizeof s_car_brand);
    keep(env, year, s_car_year, sizeof s_car_year);
}

JNIEXPORT void JNICALL JNI(CarsInfJniInterface, JniSetVehicleBrandAndYearAndArea)(JNIEnv *env, jclass c,
        jstring type, jstring brand, jstring year, jstring area)
{
    keep(env, type, s_car_type, sizeof s_car_type);
    keep(env, brand, s_car_brand, sizeof s_car_brand);
    keep(env, year, s_car_year, sizeof s_car_year);
    keep(env, area, s_car_area, sizeof s_car_area);
}

/* The program has no vehicle chooser of its own on the vehicle information screen. */
JNIEXPORT void JNICALL JNI(CarsInfJniInterface, JniShowSelectVehicleDialog)(JNIEnv *env, jclass c)
{
    LOG("select vehicle dialog asked for %s %s: the program has none", s_car_brand, s_car_year);
}

/* The "more" row of a vehicle that needs the car: the program reads the rest from the car and
 * shows it in its group list (DiagnoseMenu's vehicle information event 1). */
EVENT(CarsInfJniInterface, JniShowParseVINTipDialog, "setCarInfoEvent", 1)

/* ---- VIN: a plain decoder (make from the WMI, model year from the 10th character) ---- */

static const struct { const char *wmi, *make; } makes[] = {
    {"WDB", "Mercedes-Benz"}, {"WDC", "Mercedes-Benz"}, {"WDD", "Mercedes-Benz"},
    {"WVW", "Volkswagen"}, {"WVG", "Volkswagen"}, {"3VW", "Volkswagen"}, {"WAU", "Audi"},
    {"WBA", "BMW"}, {"WBS", "BMW"}, {"1FA", "Ford"}, {"1FM", "Ford"}, {"1FT", "Ford"},
    {"1G1", "Chevrolet"}, {"JHM", "Honda"}, {"JT", "Toyota"}, {"KMH", "Hyundai"},
    {"VF1", "Renault"}, {"VF3", "Peugeot"}, {"ZFA", "Fiat"}
};

/* Copies the VIN upper-cased; 0 unless it has 17 characters. */
static int vin_of(JNIEnv *env, jstring js, char *vin)
{
    char text[64];
    int i;
    keep(env, js, text, sizeof text);
    if (strlen(text) != 17)
        return 0;
    for (i = 0; i <= 17; i++)
        vin[i] = (char)toupper((unsigned char)text[i]);
    return 1;
}

static const char *vin_make(const char *vin)
{
    size_t i;
    for (i = 0; i < sizeof makes / sizeof makes[0]; i++)
        if (strncmp(vin, makes[i].wmi, strlen(makes[i].wmi)) == 0)
            return makes[i].make;
    return NULL;
}

/* 1-9: 2001-2009; A-Y without I, O, Q, U, Z: 2010 on, or 30 years earlier when that is ahead. */
static int vin_year(const char *vin)
{
    static const char codes[] = "ABCDEFGHJKLMNPRSTVWXY";
    const char *p;
    time_t now = time(NULL);
    struct tm tm;
    int year;
    if (vin[9] >= '1' && vin[9] <= '9')
        return 2000 + (vin[9] - '0');
    if (!vin[9] || !(p = strchr(codes, vin[9])))
        return 0;
    year = 2010 + (int)(p - codes);
    localtime_r(&now, &tm);
    return year > tm.tm_year + 1900 + 1 ? year - 30 : year;
}

/* The area of the VIN's region, from its first character (ISO 3779), as the brand file names areas. */
static const char *vin_area(const char *vin)
{
    if (*vin >= 'J' && *vin <= 'R')
        return "Asia";
    if (*vin >= 'S' && *vin <= 'Z')
        return "Europe";
    if (*vin >= '6' && *vin <= '7')
        return "Oceania";
    if (*vin >= '1' && *vin <= '9')
        return "America";
    return "Africa";
}

/* Calls the app as the maker's library does: NativeCallAppReturnJSON(ctl, method, json). Its
 * answer, if any, goes to out. */
static void app_call(JNIEnv *env, const char *ctl, const char *method, const char *json, char *out, size_t size)
{
    jclass vdt = klass(env, C_VDT);
    jmethodID call;
    jobject answer = NULL;
    if (out)
        out[0] = 0;
    LOG("%s.%s %s", ctl, method, json);
    if (!vdt || (*env)->PushLocalFrame(env, 8) < 0) {
        failed(env);
        return;
    }
    call = (*env)->GetStaticMethodID(env, vdt, "NativeCallAppReturnJSON",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (call)
        answer = (*env)->CallStaticObjectMethod(env, vdt, call, (*env)->NewStringUTF(env, ctl),
                (*env)->NewStringUTF(env, method), (*env)->NewStringUTF(env, json));
    if (!failed(env) && answer && out)
        keep(env, (jstring)answer, out, size);
    (*env)->PopLocalFrame(env, NULL);
}

/* The text of an answer {"String":"..."}; a backslash escape gives the character it escapes. */
static int answer_string(const char *json, char *out, size_t size)
{
    const char *p = strstr(json, "\"String\":\"");
    size_t n = 0;
    if (!p)
        return 0;
    for (p += 10; *p && *p != '"' && n + 1 < size; p++)
        out[n++] = *p == '\\' && p[1] ? *++p : *p;
    out[n] = 0;
    return *p == '"' && n > 0;
}

/* The program reads the car's VIN when the vehicle information opens with the VCI linked (the
 * app's isVciConnected: the app forgets this VIN, brand and area when the link goes, and keys its
 * VIN buttons on them only while linked). The VIN comes without a brand: the app's AutoVIN names
 * it (ParseVinByAutoVin, answered by JniGetVehicleTypeOfVIN from the table above, and reported to
 * the vehicle information). The VIN, that brand and the area of the VIN's region then go to the
 * vehicle information (SetVehiceVinBrandAreaToUI), whose online decode gives the make and model
 * year. Called on the thread of the event that opens the screen, before the program fills it. */
static void report_car_vin(JNIEnv *env)
{
    char json[192], answer[128], brand[64] = "";
    app_call(env, "HmPgMenuInterface", "isVciConnected", "{}", answer, sizeof answer);
    if (!strstr(answer, "true")) {
        LOG("vehicle information without the VCI: no car to read the VIN from");
        return;
    }
    snprintf(json, sizeof json, "{\"vinCode\":\"%s\"}", CAR_VIN);
    app_call(env, "DefaultPublicInterface", "ParseVinByAutoVin", json, answer, sizeof answer);
    answer_string(answer, brand, sizeof brand);
    snprintf(json, sizeof json, "{\"vin\":\"%s\",\"vehicleBrand\":\"%s\",\"vehicleArea\":\"%s\"}",
            CAR_VIN, brand, vin_area(CAR_VIN));
    app_call(env, "DefaultPublicInterface", "SetVehiceVinBrandAreaToUI", json, NULL, 0);
}

/* Called as (vin, brand, area) although declared (carType, year, vinValue): the VIN is whichever
 * argument has 17 characters. Answers "strMake&...&strYear&..." as VinParser expects. Around the
 * decode, the app's handlers get the request (GetDecordVINOnLineResult: its digest, the request's
 * key) and the answer (SetDecordVINOnLineResult). */
JNIEXPORT jstring JNICALL JNI(VdtPublicJniInterface, JniStartDecordVINOnLine)(JNIEnv *env, jclass c,
        jstring a, jstring b, jstring d)
{
    char vin[18], brand[64] = "", area[64] = "", request[192], key[64], json[352], out[128] = "";
    const char *make;
    int year;
    if (vin_of(env, a, vin)) {
        keep(env, b, brand, sizeof brand);
        keep(env, d, area, sizeof area);
    } else if (!vin_of(env, d, vin) && !vin_of(env, b, vin)) {
        return NULL;
    }
    snprintf(request, sizeof request, "\"vin\":\"%s\",\"vehicleBrand\":\"%s\",\"vehicleArea\":\"%s\"",
            vin, brand, area);
    snprintf(json, sizeof json, "{%s}", request);
    app_call(env, "DefaultPublicInterface", "GetDecordVINOnLineResult", json, key, sizeof key);
    usleep(300000);  /* an online answer takes a moment: the app shows "decoding" meanwhile */
    make = vin_make(vin);
    year = vin_year(vin);
    if (make)
        snprintf(out, sizeof out, "strMake&%s", make);
    if (year)
        snprintf(out + strlen(out), sizeof out - strlen(out), "%sstrYear&%d", out[0] ? "&" : "", year);
    LOG("decode %s (key %s): %s", vin, key, out);
    if (!out[0])
        return NULL;
    snprintf(json, sizeof json, "{\"strResult\":\"%s\",%s}", out, request);
    app_call(env, "DefaultPublicInterface", "SetDecordVINOnLineResult", json, NULL, 0);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT void JNICALL JNI(VdtPublicJniInterface, JniStopDecordVINOnLine)(JNIEnv *env, jclass c)
{
    LOG("decode stop: decoding answers at once, nothing runs");
}

/* A vehicle decodes online when the decoder above knows its make (the brand file's vehicle ids are
 * make names); any other vehicle needs the car for it. */
JNIEXPORT jboolean JNICALL JNI(VdtPublicJniInterface, JniIsVehicleNeedComm)(JNIEnv *env, jclass c, jstring vehicle)
{
    char name[64];
    size_t i;
    keep(env, vehicle, name, sizeof name);
    for (i = 0; i < sizeof makes / sizeof makes[0]; i++)
        if (strcasecmp(name, makes[i].make) == 0)
            return JNI_FALSE;
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_ixteto_baselibrary_diagnose_AutoVINOpr_JniGetVehicleTypeOfVIN(JNIEnv *env,
        jclass c, jstring js)
{
    char vin[18];
    const char *make = vin_of(env, js, vin) ? vin_make(vin) : NULL;
    return make ? (*env)->NewStringUTF(env, make) : NULL;
}

/* Reading the VIN from the car: three progress steps, then the car's VIN when the VCI is
 * connected, or failure. */
static void *vin_getting(void *arg)
{
    jclass c = (jclass)arg;
    JNIEnv *env = attach();
    jmethodID progress, result;
    jstring vin;
    int i, ok;
    if (!env)
        return NULL;
    progress = (*env)->GetStaticMethodID(env, c, "VINGettingProgress", "(II)V");
    result = (*env)->GetStaticMethodID(env, c, "VINGettingResult", "(Ljava/lang/String;Z)V");
    for (i = 1; progress && i <= 3 && !g_vin_cancel; i++) {
        usleep(300000);
        (*env)->CallStaticVoidMethod(env, c, progress, i, 3);
        failed(env);
    }
    ok = !g_vin_cancel && g_vci_connected;
    if (result && (vin = (*env)->NewStringUTF(env, ok ? CAR_VIN : ""))) {
        (*env)->CallStaticVoidMethod(env, c, result, vin, (jboolean)ok);
        failed(env);
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_ixteto_baselibrary_diagnose_AutoVINOpr_JniStartVINGetting(JNIEnv *env, jclass c)
{
    jclass autovin = klass(env, C_AUTOVIN);
    g_vin_cancel = 0;
    if (autovin)
        start_thread(vin_getting, autovin);
}

JNIEXPORT void JNICALL Java_com_ixteto_baselibrary_diagnose_AutoVINOpr_JniCancelVINGetting(JNIEnv *env, jclass c)
{
    g_vin_cancel = 1;
}

/* ---- The VCI over Bluetooth ---- */

static jboolean bt_bool(JNIEnv *env, const char *name)
{
    jclass c = klass(env, C_BTJNI);
    jmethodID m = c ? (*env)->GetStaticMethodID(env, c, name, "()Z") : NULL;
    jboolean r = m ? (*env)->CallStaticBooleanMethod(env, c, m) : JNI_FALSE;
    return failed(env) ? JNI_FALSE : r;
}

/* The VCI's serial is its Bluetooth name: that of the saved (linked) device. */
static void read_serial(JNIEnv *env)
{
    jclass u = klass(env, C_BTUTIL), dc;
    jmethodID get, saved, name;
    jobject util, dev;
    if (!u || !(get = (*env)->GetStaticMethodID(env, u, "getInstance", "()L" PKG "bluetool/BluetoothUtil;"))
            || !(saved = (*env)->GetMethodID(env, u, "getSavedDevice", "()Landroid/bluetooth/BluetoothDevice;"))
            || !(util = (*env)->CallStaticObjectMethod(env, u, get))) {
        failed(env);
        return;
    }
    dev = (*env)->CallObjectMethod(env, util, saved);
    if (!g_serial_written && dev && (dc = (*env)->GetObjectClass(env, dev))
            && (name = (*env)->GetMethodID(env, dc, "getName", "()Ljava/lang/String;")))
        keep(env, (jstring)(*env)->CallObjectMethod(env, dev, name), s_serial, sizeof s_serial);
    failed(env);
}

static void link_close(JNIEnv *env)
{
    if (g_link_open) {
        g_link_open = 0;
        bt_bool(env, "closeBlueTooth");
    }
}

/* Opens the link to the paired VCI when it is not open (openBlueTooth), then checks the Bluetooth
 * connection with an empty write: sendToBlueTooth gives 0 when written, 1 without a connection,
 * -1 when Bluetooth is closed. Called with g_link_lock held. */
static int link_up(JNIEnv *env)
{
    jclass c = klass(env, C_BTJNI);
    jmethodID send;
    jbyteArray probe;
    jint r = -1;
    if (!c) {
        failed(env);
        return 0;
    }
    if (!g_link_open && (g_link_open = bt_bool(env, "openBlueTooth")))
        read_serial(env);
    if (g_link_open) {
        send = (*env)->GetStaticMethodID(env, c, "sendToBlueTooth", "([B)I");
        if (send && (probe = (*env)->NewByteArray(env, 0))) {
            r = (*env)->CallStaticIntMethod(env, c, send, probe);
            (*env)->DeleteLocalRef(env, probe);
        }
        if (failed(env) || r != 0)
            link_close(env);
    }
    return g_link_open;
}

JNIEXPORT jboolean JNICALL JNI(VdtPublicJniInterface, JniIsVCIConnected)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&g_link_lock);
    g_vci_connected = g_link_allowed && link_up(env);
    pthread_mutex_unlock(&g_link_lock);
    return g_vci_connected ? JNI_TRUE : JNI_FALSE;
}

/* false lets the link go (an upgrade keeps the device it opened); true wants it again. */
JNIEXPORT void JNICALL JNI(VdtPublicJniInterface, JniSetVCIConnected)(JNIEnv *env, jclass c, jboolean on)
{
    pthread_mutex_lock(&g_link_lock);
    g_link_allowed = on;
    if (!on) {
        g_vci_connected = 0;
        if (!g_device_open)
            link_close(env);
    }
    pthread_mutex_unlock(&g_link_lock);
}

JNIEXPORT void JNICALL JNI(VdtPublicJniInterface, JniSetVCIAutoConnect)(JNIEnv *env, jclass c, jboolean on)
{
    g_link_allowed = on;
}

static jstring connected_text(JNIEnv *env, const char *text)
{
    return (*env)->NewStringUTF(env, g_vci_connected ? text : "");
}

JNIEXPORT jstring JNICALL JNI(VdtPublicJniInterface, JniGetVCISerial)(JNIEnv *env, jclass c)
{
    return connected_text(env, s_serial);
}

/* The VCI's name is "product-serial": {"serial":"<1-7 digits>"} replaces the serial (the digits
 * ending the name) and answers {"name":"<new name>"}; NULL without a VCI or with a bad serial. */
static jstring write_serial(JNIEnv *env, jstring json)
{
    char in[128], serial[8], reply[128];
    const char *p;
    size_t n = 0, end;
    keep(env, json, in, sizeof in);
    p = strstr(in, "\"serial\"");
    p = p ? strchr(p + 8, '"') : NULL;
    if (p)
        for (p++; n < sizeof serial - 1 && isdigit((unsigned char)p[n]); n++)
            serial[n] = p[n];
    if (!p || n == 0 || p[n] != '"' || !g_vci_connected)
        return NULL;
    serial[n] = 0;
    for (end = strlen(s_serial); end > 0 && isdigit((unsigned char)s_serial[end - 1]); end--)
        ;
    if (end > 0 && s_serial[end - 1] == '-')
        end--;
    s_serial[end] = 0;
    snprintf(s_serial + end, sizeof s_serial - end, "-%s", serial);
    g_serial_written = 1;
    LOG("serial written: %s", s_serial);
    snprintf(reply, sizeof reply, "{\"name\":\"%s\"}", s_serial);
    return (*env)->NewStringUTF(env, reply);
}

JNIEXPORT jstring JNICALL JNI(VdtPublicJniInterface, JniGetVCIVersion)(JNIEnv *env, jclass c)
{
    return connected_text(env, HW_VERSION);
}

JNIEXPORT jstring JNICALL JNI(VdtPublicJniInterface, JniGetVCIFirmwareVersion)(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, s_fw_version);
}

JNIEXPORT jstring JNICALL JNI(VdtPublicJniInterface, JniGetVCISoftwareVersion)(JNIEnv *env, jclass c)
{
    return connected_text(env, SW_VERSION);
}

JNIEXPORT jdouble JNICALL JNI(VdtPublicJniInterface, JniGetEcuBatteryVoltage)(JNIEnv *env, jclass c)
{
    return g_vci_connected ? ECU_VOLTAGE : 0.0;
}

/* ---- Firmware upgrade ---- */

JNIEXPORT jboolean JNICALL JNI(VdtPublicJniInterface, JniOpenDevice)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&g_link_lock);
    g_device_open = link_up(env);
    pthread_mutex_unlock(&g_link_lock);
    return g_device_open ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL JNI(VdtPublicJniInterface, JniCloseDevice)(JNIEnv *env, jclass c)
{
    int was;
    pthread_mutex_lock(&g_link_lock);
    was = g_device_open;
    g_device_open = 0;
    if (!g_link_allowed)
        link_close(env);
    pthread_mutex_unlock(&g_link_lock);
    return was ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL JNI(VdtPublicJniInterface, JniGetDeviceVersion)(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, s_fw_version);
}

/* The name MenuIndexLoader's map gives to index idx (the names come from the app's arrays). */
static int name_of(JNIEnv *env, jobject map, int idx, char *out, size_t size)
{
    jclass mc = (*env)->FindClass(env, "java/util/Map");
    jclass ic = (*env)->FindClass(env, "java/lang/Integer");
    jclass sc = (*env)->FindClass(env, "java/util/Set");
    jmethodID key_set, get, to_array, int_value;
    jobjectArray keys;
    jobject value;
    jsize i, n;
    int found = 0;
    if (!map || !mc || !ic || !sc)
        return 0;
    key_set = (*env)->GetMethodID(env, mc, "keySet", "()Ljava/util/Set;");
    get = (*env)->GetMethodID(env, mc, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    to_array = (*env)->GetMethodID(env, sc, "toArray", "()[Ljava/lang/Object;");
    int_value = (*env)->GetMethodID(env, ic, "intValue", "()I");
    keys = (jobjectArray)(*env)->CallObjectMethod(env, (*env)->CallObjectMethod(env, map, key_set), to_array);
    n = keys ? (*env)->GetArrayLength(env, keys) : 0;
    for (i = 0; i < n && !found; i++) {
        jobject key = (*env)->GetObjectArrayElement(env, keys, i);
        value = (*env)->CallObjectMethod(env, map, get, key);
        if (value && (*env)->CallIntMethod(env, value, int_value) == idx) {
            keep(env, (jstring)key, out, size);
            found = 1;
        }
        (*env)->DeleteLocalRef(env, value);
        (*env)->DeleteLocalRef(env, key);
    }
    return found && !failed(env);
}

/* Progress goes the way the maker's library sends it: NativeCallAppReturnJSON on the firmware
 * controller (index 9), function 0, {"progress":n}; the bridge relays it to the screen. */
static void report_progress(JNIEnv *env, int progress)
{
    jclass idx = klass(env, C_INDEX), vdt = klass(env, C_VDT);
    jfieldID names_f, funcs_f;
    jobject names, funcs, fw = NULL;
    jmethodID get, call;
    char ctl[64], fn[64], json[32];
    if ((*env)->PushLocalFrame(env, 32) < 0)
        return;
    if (!idx || !vdt || !(names_f = (*env)->GetStaticFieldID(env, idx, "nameIndexes", "Ljava/util/HashMap;"))
            || !(funcs_f = (*env)->GetStaticFieldID(env, idx, "funcIndexes", "Ljava/util/HashMap;"))) {
        failed(env);
        (*env)->PopLocalFrame(env, NULL);
        return;
    }
    names = (*env)->GetStaticObjectField(env, idx, names_f);
    funcs = (*env)->GetStaticObjectField(env, idx, funcs_f);
    get = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/Map"), "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    if (name_of(env, names, 9, ctl, sizeof ctl) && funcs)
        fw = (*env)->CallObjectMethod(env, funcs, get, (*env)->NewStringUTF(env, ctl));
    if (!fw || !name_of(env, fw, 0, fn, sizeof fn)) {
        LOG("progress %d: the firmware controller's names are not loaded", progress);
        failed(env);
        (*env)->PopLocalFrame(env, NULL);
        return;
    }
    snprintf(json, sizeof json, "{\"progress\":%d}", progress);
    call = (*env)->GetStaticMethodID(env, vdt, "NativeCallAppReturnJSON",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (call)
        (*env)->CallStaticObjectMethod(env, vdt, call, (*env)->NewStringUTF(env, ctl),
                (*env)->NewStringUTF(env, fn), (*env)->NewStringUTF(env, json));
    failed(env);
    (*env)->PopLocalFrame(env, NULL);
}

/* The first "V<digits>.<digits>" in text, e.g. "V1.02". */
static int find_version(const char *text, size_t n, char *out, size_t size)
{
    size_t i, j;
    for (i = 0; i + 3 < n; i++) {
        if (text[i] != 'V' || !isdigit((unsigned char)text[i + 1]))
            continue;
        for (j = i + 1; j < n && j - i < size - 1 && (isdigit((unsigned char)text[j]) || text[j] == '.'); j++)
            ;
        if (memchr(text + i, '.', j - i) && isdigit((unsigned char)text[j - 1])) {
            memcpy(out, text + i, j - i);
            out[j - i] = 0;
            return 1;
        }
    }
    return 0;
}

/* Reads the firmware file in ten steps, reporting the progress after each, and takes on the
 * version the file carries (first "V1.02"-like text in it, else in its name). 0 = done. */
static jint upgrade(JNIEnv *env, jstring jpath)
{
    char path[512], buf[4096], version[32] = "";
    const char *base;
    FILE *f;
    long size, done = 0, step_end;
    size_t n;
    int step;
    keep(env, jpath, path, sizeof path);
    if (!g_device_open || !(f = fopen(path, "rb")))
        return -1;
    fseek(f, 0, SEEK_END);
    size = ftell(f);
    rewind(f);
    if (size <= 0) {
        fclose(f);
        return -1;
    }
    for (step = 1; step <= 10; step++) {
        step_end = size * step / 10;
        while (done < step_end && (n = fread(buf, 1, (size_t)(step_end - done) < sizeof buf ? (size_t)(step_end - done) : sizeof buf, f)) > 0) {
            if (!version[0])
                find_version(buf, n, version, sizeof version);
            done += (long)n;
        }
        report_progress(env, (int)(done * 100 / size));
        usleep(100000);
    }
    fclose(f);
    if (done != size)
        return -1;
    base = strrchr(path, '/');
    if (version[0] || find_version(base ? base + 1 : path, strlen(base ? base + 1 : path), version, sizeof version))
        snprintf(s_fw_version, sizeof s_fw_version, "%s", version);
    LOG("upgraded from %s to %s", path, s_fw_version);
    return 0;
}

JNIEXPORT jint JNICALL JNI(VdtPublicJniInterface, JniStartUpgrade)(JNIEnv *env, jclass c, jstring path)
{
    return upgrade(env, path);
}

JNIEXPORT void JNICALL JNI(VdtPublicJniInterface, JniStartVCIFirmwareUpdate)(JNIEnv *env, jclass c, jstring path)
{
    int opened;
    pthread_mutex_lock(&g_link_lock);
    opened = !g_device_open && (g_device_open = link_up(env));
    pthread_mutex_unlock(&g_link_lock);
    upgrade(env, path);
    if (opened)
        g_device_open = 0;
}
