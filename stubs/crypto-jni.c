/*
 * Stand-in for the native library that com.oppo.osec.Crypto loads from
 * META-INF/native: the real one is outside code that can't be had here.
 * It holds only the members that the project calls (Init, CreateAESSession,
 * DestorySession, SyncEncrypt, SyncDecrypt, Hash) and does their work with
 * OpenSSL's libcrypto; every engine value runs on OpenSSL.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>

#define MODE_CBC 0
#define MODE_ECB 2
#define PADDING_PKCS5 4

typedef struct {
	int used;
	int mode;
	jsize keyLen;
	unsigned char key[32];
	unsigned char iv[16];
} Session;

static Session *sessions;
static int sessionCount;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int enumValue(JNIEnv *env, jobject e) {
	jmethodID getValue = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, e), "getValue", "()I");
	return (*env)->CallIntMethod(env, e, getValue);
}

static jsize length(JNIEnv *env, jbyteArray a) {
	return a ? (*env)->GetArrayLength(env, a) : -1;
}

static Session *liveSession(jint sid) {
	return sid >= 0 && sid < sessionCount && sessions[sid].used ? &sessions[sid] : NULL;
}

static const EVP_CIPHER *cipherOf(Session *s) {
	if (s->mode == MODE_ECB) {
		return s->keyLen == 16 ? EVP_aes_128_ecb() : s->keyLen == 24 ? EVP_aes_192_ecb() : EVP_aes_256_ecb();
	}
	return s->keyLen == 16 ? EVP_aes_128_cbc() : s->keyLen == 24 ? EVP_aes_192_cbc() : EVP_aes_256_cbc();
}

JNIEXPORT jint JNICALL Java_com_oppo_osec_Crypto_Init(JNIEnv *env, jclass cls, jint max) {
	sessions = calloc(max, sizeof(Session));
	if (!sessions) {
		return -1;
	}
	sessionCount = max;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_osec_Crypto_CreateAESSession(JNIEnv *env, jclass cls,
		jbyteArray key, jbyteArray iv, jobject mode, jobject engine) {
	jsize keyLen = length(env, key);
	int cipherMode = enumValue(env, mode);
	if ((keyLen != 16 && keyLen != 24 && keyLen != 32) || (cipherMode == MODE_CBC && length(env, iv) != 16)) {
		return -1;
	}
	pthread_mutex_lock(&lock);
	int sid = 0;
	while (sid < sessionCount && sessions[sid].used) {
		sid++;
	}
	if (sid == sessionCount) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	Session *s = &sessions[sid];
	s->used = 1;
	pthread_mutex_unlock(&lock);
	s->mode = cipherMode;
	s->keyLen = keyLen;
	(*env)->GetByteArrayRegion(env, key, 0, keyLen, (jbyte *) s->key);
	if (cipherMode == MODE_CBC) {
		(*env)->GetByteArrayRegion(env, iv, 0, 16, (jbyte *) s->iv);
	}
	return sid;
}

JNIEXPORT void JNICALL Java_com_oppo_osec_Crypto_DestorySession(JNIEnv *env, jclass cls, jint sid) {
	Session *s = liveSession(sid);
	if (s) {
		pthread_mutex_lock(&lock);
		memset(s, 0, sizeof(Session));
		pthread_mutex_unlock(&lock);
	}
}

static jbyteArray runCipher(JNIEnv *env, jint sid, jbyteArray data, jobject padding, int encrypt) {
	Session *s = liveSession(sid);
	if (!s) {
		return NULL;
	}
	jsize len = (*env)->GetArrayLength(env, data);
	jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
	unsigned char *out = malloc(len + 16);
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	int outLen = 0, finalLen = 0;
	int ok = out && ctx
			&& EVP_CipherInit_ex(ctx, cipherOf(s), NULL, s->key, s->mode == MODE_CBC ? s->iv : NULL, encrypt)
			&& EVP_CIPHER_CTX_set_padding(ctx, enumValue(env, padding) == PADDING_PKCS5)
			&& EVP_CipherUpdate(ctx, out, &outLen, (unsigned char *) in, len)
			&& EVP_CipherFinal_ex(ctx, out + outLen, &finalLen);
	jbyteArray result = NULL;
	if (ok) {
		result = (*env)->NewByteArray(env, outLen + finalLen);
		(*env)->SetByteArrayRegion(env, result, 0, outLen + finalLen, (jbyte *) out);
	}
	EVP_CIPHER_CTX_free(ctx);
	free(out);
	(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_oppo_osec_Crypto_SyncEncrypt(JNIEnv *env, jclass cls,
		jint sid, jbyteArray data, jobject padding) {
	return runCipher(env, sid, data, padding, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_oppo_osec_Crypto_SyncDecrypt(JNIEnv *env, jclass cls,
		jint sid, jbyteArray data, jobject padding) {
	return runCipher(env, sid, data, padding, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_oppo_osec_Crypto_Hash(JNIEnv *env, jclass cls,
		jbyteArray data, jobject flag, jobject engine) {
	const EVP_MD *mds[] = {NULL, EVP_md5(), EVP_sha1(), EVP_sha256(), EVP_sha384(), EVP_sha512()};
	jsize len = (*env)->GetArrayLength(env, data);
	jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
	unsigned char md[EVP_MAX_MD_SIZE];
	unsigned int mdLen = 0;
	int ok = EVP_Digest(in, len, md, &mdLen, mds[enumValue(env, flag)], NULL);
	(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	if (!ok) {
		return NULL;
	}
	jbyteArray result = (*env)->NewByteArray(env, mdLen);
	(*env)->SetByteArrayRegion(env, result, 0, mdLen, (jbyte *) md);
	return result;
}
