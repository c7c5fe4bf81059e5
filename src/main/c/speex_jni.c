/*
 * JNI library "speex" for com.cynorio.speex.encode.Speex, on the system's libspeex (Debian libspeex-dev).
 * Narrowband (8 kHz, 160-sample frames). Each Speex object gets its own encoder and decoder state,
 * created by open() and freed by close().
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>

#define MAX_CODECS 16

typedef struct {
    jweak owner;
    void *enc;
    void *dec;
    SpeexBits ebits;
    SpeexBits dbits;
    int frame_size;
} Codec;

static Codec codecs[MAX_CODECS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* the codec of this Java object, or NULL */
static Codec *find(JNIEnv *env, jobject obj) {
    Codec *found = NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_CODECS; i++) {
        if (codecs[i].owner != NULL && (*env)->IsSameObject(env, codecs[i].owner, obj)) {
            found = &codecs[i];
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return found;
}

static void release(JNIEnv *env, Codec *c) {
    speex_encoder_destroy(c->enc);
    speex_decoder_destroy(c->dec);
    speex_bits_destroy(&c->ebits);
    speex_bits_destroy(&c->dbits);
    (*env)->DeleteWeakGlobalRef(env, c->owner);
    memset(c, 0, sizeof(*c));
}

JNIEXPORT jint JNICALL Java_com_cynorio_speex_encode_Speex_open(JNIEnv *env, jobject obj, jint compression) {
    Codec *c = find(env, obj);
    pthread_mutex_lock(&lock);
    if (c != NULL) {
        release(env, c);
    }
    for (int i = 0; i < MAX_CODECS && c == NULL; i++) {
        if (codecs[i].owner == NULL) {
            c = &codecs[i];
        } else if ((*env)->IsSameObject(env, codecs[i].owner, NULL)) {
            /* its Java object is gone without close() */
            release(env, &codecs[i]);
            c = &codecs[i];
        }
    }
    if (c == NULL) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    int quality = compression;
    c->owner = (*env)->NewWeakGlobalRef(env, obj);
    c->enc = speex_encoder_init(&speex_nb_mode);
    c->dec = speex_decoder_init(&speex_nb_mode);
    speex_encoder_ctl(c->enc, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(c->enc, SPEEX_GET_FRAME_SIZE, &c->frame_size);
    speex_bits_init(&c->ebits);
    speex_bits_init(&c->dbits);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cynorio_speex_encode_Speex_getFrameSize(JNIEnv *env, jobject obj) {
    Codec *c = find(env, obj);
    return c == NULL ? -1 : c->frame_size;
}

/* Encodes size samples of lin from offset (a last partial frame is padded with silence) into
 * encoded; returns the number of bytes written. */
JNIEXPORT jint JNICALL Java_com_cynorio_speex_encode_Speex_encode(JNIEnv *env, jobject obj, jshortArray lin,
                                                                  jint offset, jbyteArray encoded, jint size) {
    Codec *c = find(env, obj);
    if (c == NULL || lin == NULL || encoded == NULL || size <= 0 || offset < 0) {
        return -1;
    }
    jsize available = (*env)->GetArrayLength(env, lin) - offset;
    if (size > available) {
        size = available;
    }
    if (size <= 0) {
        return 0;
    }
    int fs = c->frame_size;
    spx_int16_t *frame = calloc(fs, sizeof(spx_int16_t));
    speex_bits_reset(&c->ebits);
    for (int done = 0; done < size; done += fs) {
        int n = size - done < fs ? size - done : fs;
        memset(frame, 0, fs * sizeof(spx_int16_t));
        (*env)->GetShortArrayRegion(env, lin, offset + done, n, (jshort *) frame);
        speex_encode_int(c->enc, frame, &c->ebits);
    }
    free(frame);
    jsize capacity = (*env)->GetArrayLength(env, encoded);
    char *out = malloc(capacity > 0 ? capacity : 1);
    int bytes = speex_bits_write(&c->ebits, out, capacity);
    (*env)->SetByteArrayRegion(env, encoded, 0, bytes, (jbyte *) out);
    free(out);
    return bytes;
}

/* Decodes one frame from the first size bytes of encoded into lin; returns the number of samples,
 * or a negative value when the data holds no frame. */
JNIEXPORT jint JNICALL Java_com_cynorio_speex_encode_Speex_decode(JNIEnv *env, jobject obj, jbyteArray encoded,
                                                                  jshortArray lin, jint size) {
    Codec *c = find(env, obj);
    if (c == NULL || encoded == NULL || lin == NULL || size <= 0) {
        return -1;
    }
    jsize length = (*env)->GetArrayLength(env, encoded);
    if (size > length) {
        size = length;
    }
    char *in = malloc(size);
    (*env)->GetByteArrayRegion(env, encoded, 0, size, (jbyte *) in);
    speex_bits_read_from(&c->dbits, in, size);
    free(in);
    int fs = c->frame_size;
    spx_int16_t *out = calloc(fs, sizeof(spx_int16_t));
    int ret = speex_decode_int(c->dec, &c->dbits, out);
    if (ret == 0) {
        jsize room = (*env)->GetArrayLength(env, lin);
        int n = fs < room ? fs : room;
        (*env)->SetShortArrayRegion(env, lin, 0, n, (jshort *) out);
        ret = n;
    } else {
        ret = -1;
    }
    free(out);
    return ret;
}

JNIEXPORT void JNICALL Java_com_cynorio_speex_encode_Speex_close(JNIEnv *env, jobject obj) {
    Codec *c = find(env, obj);
    if (c != NULL) {
        pthread_mutex_lock(&lock);
        release(env, c);
        pthread_mutex_unlock(&lock);
    }
}
