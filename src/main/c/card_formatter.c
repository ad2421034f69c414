/*
 * libzoiot_card_formatter: lays down a fresh file system on the card through
 * NativeCardFormatter.Callback's sector I/O. FAT32 when lastLba <= 0x04000000,
 * else exFAT. Returns 0 on success, a non-zero code on any failed read or write.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define SECTOR 512
#define CHUNK 64 /* the Java side serves at most 64 sectors a call */

enum { FORMAT_OK = 0, FORMAT_WRITE_FAILED = 1, FORMAT_READ_FAILED = 2, FORMAT_VERIFY_FAILED = 3,
       FORMAT_TOO_SMALL = 4, FORMAT_NO_MEMORY = 5 };

typedef struct {
    JNIEnv *env;
    jobject callback;
    jmethodID log, read, write;
} Card;

static void put16(uint8_t *p, uint32_t v) { p[0] = v; p[1] = v >> 8; }
static void put32(uint8_t *p, uint32_t v) { put16(p, v); put16(p + 2, v >> 16); }
static void put64(uint8_t *p, uint64_t v) { put32(p, (uint32_t) v); put32(p + 4, (uint32_t) (v >> 32)); }

static void step(Card *card, const char *format, ...)
{
    char message[256];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);
    jstring text = (*card->env)->NewStringUTF(card->env, message);
    (*card->env)->CallVoidMethod(card->env, card->callback, card->log, text);
    (*card->env)->DeleteLocalRef(card->env, text);
}

/* Writes count sectors from data (count <= CHUNK). */
static int write_sectors(Card *card, uint32_t lba, uint32_t count, const uint8_t *data)
{
    JNIEnv *env = card->env;
    jbyteArray array = (*env)->NewByteArray(env, (jsize) (count * SECTOR));
    if (array == NULL) return FORMAT_NO_MEMORY;
    (*env)->SetByteArrayRegion(env, array, 0, (jsize) (count * SECTOR), (const jbyte *) data);
    jboolean ok = (*env)->CallBooleanMethod(env, card->callback, card->write, (jint) lba, (jint) count, array);
    (*env)->DeleteLocalRef(env, array);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    else if (ok) return FORMAT_OK;
    step(card, "write failed lba=%u sectors=%u", lba, count);
    return FORMAT_WRITE_FAILED;
}

/* Writes count sectors: the first `given` sectors from data, zeros after. */
static int write_area(Card *card, uint32_t lba, uint32_t count, const uint8_t *data, uint32_t given)
{
    static uint8_t chunk[CHUNK * SECTOR];
    for (uint32_t done = 0; done < count;) {
        uint32_t n = count - done < CHUNK ? count - done : CHUNK;
        memset(chunk, 0, sizeof chunk);
        if (done < given) {
            uint32_t copy = given - done < n ? given - done : n;
            memcpy(chunk, data + (size_t) done * SECTOR, (size_t) copy * SECTOR);
        }
        int rc = write_sectors(card, lba + done, n, chunk);
        if (rc != FORMAT_OK) return rc;
        done += n;
    }
    return FORMAT_OK;
}

/* Reads the sector back and compares it with what was written. */
static int verify_sector(Card *card, uint32_t lba, const uint8_t *expected)
{
    JNIEnv *env = card->env;
    jbyteArray array = (*env)->CallObjectMethod(env, card->callback, card->read, (jint) lba, (jint) 1);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        array = NULL;
    }
    if (array == NULL || (*env)->GetArrayLength(env, array) < SECTOR) {
        step(card, "read failed lba=%u", lba);
        return FORMAT_READ_FAILED;
    }
    uint8_t actual[SECTOR];
    (*env)->GetByteArrayRegion(env, array, 0, SECTOR, (jbyte *) actual);
    (*env)->DeleteLocalRef(env, array);
    if (memcmp(actual, expected, SECTOR) != 0) {
        step(card, "verify failed lba=%u", lba);
        return FORMAT_VERIFY_FAILED;
    }
    return FORMAT_OK;
}

static int format_fat32(Card *card, uint32_t total)
{
    const uint32_t reserved = 32, per_cluster = total < 27262976u ? 4 : 64;
    if (total < 65536) return FORMAT_TOO_SMALL;
    uint32_t span = (256 * per_cluster + 2) / 2;
    uint32_t fat_sectors = (total - reserved + span - 1) / span;
    uint32_t clusters = (total - reserved - 2 * fat_sectors) / per_cluster;
    step(card, "FAT32 sectors=%u clusterSectors=%u fatSectors=%u clusters=%u", total, per_cluster, fat_sectors,
         clusters);

    uint8_t boot[8 * SECTOR];
    memset(boot, 0, sizeof boot);
    uint8_t *b = boot;
    b[0] = 0xEB; b[1] = 0x58; b[2] = 0x90;
    memcpy(b + 3, "MSWIN4.1", 8);
    put16(b + 11, SECTOR);
    b[13] = (uint8_t) per_cluster;
    put16(b + 14, reserved);
    b[16] = 2;                       /* FATs */
    b[21] = 0xF8;                    /* fixed media */
    put16(b + 24, 63);
    put16(b + 26, 255);
    put32(b + 32, total);
    put32(b + 36, fat_sectors);
    put32(b + 44, 2);                /* root directory cluster */
    put16(b + 48, 1);                /* FSInfo sector */
    put16(b + 50, 6);                /* backup boot sector */
    b[64] = 0x80;
    b[66] = 0x29;
    put32(b + 67, (uint32_t) time(NULL));
    memcpy(b + 71, "NO NAME    ", 11);
    memcpy(b + 82, "FAT32   ", 8);
    b[510] = 0x55; b[511] = 0xAA;
    uint8_t *info = boot + SECTOR;
    put32(info, 0x41615252);
    put32(info + 484, 0x61417272);
    put32(info + 488, clusters - 1); /* free: all but the root directory */
    put32(info + 492, 3);            /* next free cluster */
    put32(info + 508, 0xAA550000);
    memcpy(boot + 6 * SECTOR, boot, 2 * SECTOR); /* backup boot sector and FSInfo at 6 and 7 */

    uint8_t fat[SECTOR];
    memset(fat, 0, sizeof fat);
    put32(fat, 0x0FFFFFF8);
    put32(fat + 4, 0x0FFFFFFF);
    put32(fat + 8, 0x0FFFFFFF);      /* root directory: one cluster */
    int rc;
    for (uint32_t copy = 0; copy < 2; copy++) {
        step(card, "writing FAT %u", copy + 1);
        if ((rc = write_area(card, reserved + copy * fat_sectors, fat_sectors, fat, 1)) != FORMAT_OK) return rc;
    }
    step(card, "writing root directory");
    if ((rc = write_area(card, reserved + 2 * fat_sectors, per_cluster, NULL, 0)) != FORMAT_OK) return rc;
    step(card, "writing boot sectors");
    if ((rc = write_area(card, 0, reserved, boot, 8)) != FORMAT_OK) return rc;
    return verify_sector(card, 0, boot);
}

static uint32_t exfat_checksum(uint32_t sum, const uint8_t *data, size_t length, int boot)
{
    for (size_t i = 0; i < length; i++) {
        if (boot && (i == 106 || i == 107 || i == 112)) continue;
        sum = ((sum & 1) ? 0x80000000u : 0) + (sum >> 1) + data[i];
    }
    return sum;
}

static int format_exfat(Card *card, uint64_t total64)
{
    const uint32_t shift = 6, per_cluster = 1u << shift, fat_offset = 128;
    uint32_t total = total64 > 0xFFFFFFFFu ? 0xFFFFFFFFu : (uint32_t) total64;
    uint32_t fat_sectors = (uint32_t) (((uint64_t) total / per_cluster + 2) * 4 / SECTOR + 1);
    uint32_t heap = (fat_offset + fat_sectors + per_cluster - 1) / per_cluster * per_cluster;
    uint32_t clusters = (total - heap) / per_cluster;
    uint32_t cluster_bytes = per_cluster * SECTOR;
    uint32_t bitmap_bytes = (clusters + 7) / 8;
    uint32_t bitmap_clusters = (bitmap_bytes + cluster_bytes - 1) / cluster_bytes;
    uint32_t upcase_cluster = 2 + bitmap_clusters, root_cluster = upcase_cluster + 1, used = bitmap_clusters + 2;
    step(card, "exFAT sectors=%u fatSectors=%u heap=%u clusters=%u", total, fat_sectors, heap, clusters);

    /* Up-case table, compressed: identity up to 'a', 'A'..'Z' for 'a'..'z', identity after. */
    uint8_t upcase[60];
    size_t n = 0;
    put16(upcase + n, 0xFFFF); n += 2;
    put16(upcase + n, 'a'); n += 2;
    for (uint32_t c = 'a'; c <= 'z'; c++, n += 2) put16(upcase + n, c - 'a' + 'A');
    put16(upcase + n, 0xFFFF); n += 2;
    put16(upcase + n, 0x10000 - 'z' - 1); n += 2;

    uint8_t *region = calloc(12, SECTOR);
    uint8_t *fat = calloc(CHUNK, SECTOR);
    uint8_t *bitmap = calloc(CHUNK, SECTOR);
    uint8_t *root = calloc(1, SECTOR);
    int rc = FORMAT_NO_MEMORY;
    if (region == NULL || fat == NULL || bitmap == NULL || root == NULL) goto done;

    uint8_t *b = region;
    b[0] = 0xEB; b[1] = 0x76; b[2] = 0x90;
    memcpy(b + 3, "EXFAT   ", 8);
    put64(b + 72, total);
    put32(b + 80, fat_offset);
    put32(b + 84, fat_sectors);
    put32(b + 88, heap);
    put32(b + 92, clusters);
    put32(b + 96, root_cluster);
    put32(b + 100, (uint32_t) time(NULL));
    put16(b + 104, 0x0100);
    b[108] = 9;
    b[109] = (uint8_t) shift;
    b[110] = 1;
    b[111] = 0x80;
    b[112] = (uint8_t) ((uint64_t) used * 100 / clusters);
    b[510] = 0x55; b[511] = 0xAA;
    for (int s = 1; s <= 8; s++) put32(region + s * SECTOR + 508, 0xAA550000);
    uint32_t sum = exfat_checksum(0, region, (size_t) 11 * SECTOR, 1);
    for (int i = 0; i < SECTOR / 4; i++) put32(region + 11 * SECTOR + i * 4, sum);

    /* FAT: the media entries, the bitmap's chain, then the up-case table and the root, one cluster each. */
    uint32_t entries = 2 + used, entry_sectors = (entries * 4 + SECTOR - 1) / SECTOR;
    if (entry_sectors > CHUNK) goto done;
    put32(fat, 0xFFFFFFF8);
    put32(fat + 4, 0xFFFFFFFF);
    for (uint32_t c = 2; c < upcase_cluster; c++) put32(fat + c * 4, c + 1 < upcase_cluster ? c + 1 : 0xFFFFFFFF);
    put32(fat + upcase_cluster * 4, 0xFFFFFFFF);
    put32(fat + root_cluster * 4, 0xFFFFFFFF);
    for (uint32_t c = 0; c < used; c++) bitmap[c / 8] |= (uint8_t) (1u << (c % 8));

    root[0] = 0x81;                  /* allocation bitmap */
    put32(root + 20, 2);
    put64(root + 24, bitmap_bytes);
    root[32] = 0x82;                 /* up-case table */
    put32(root + 36, exfat_checksum(0, upcase, n, 0));
    put32(root + 52, upcase_cluster);
    put64(root + 56, n);
    uint8_t upcase_sector[SECTOR];
    memset(upcase_sector, 0, sizeof upcase_sector);
    memcpy(upcase_sector, upcase, n);

    step(card, "writing FAT");
    if ((rc = write_area(card, fat_offset, fat_sectors, fat, entry_sectors)) != FORMAT_OK) goto done;
    step(card, "writing allocation bitmap");
    if ((rc = write_area(card, heap, bitmap_clusters * per_cluster, bitmap, 1)) != FORMAT_OK) goto done;
    step(card, "writing up-case table and root directory");
    if ((rc = write_area(card, heap + (upcase_cluster - 2) * per_cluster, per_cluster, upcase_sector, 1)) != FORMAT_OK)
        goto done;
    if ((rc = write_area(card, heap + (root_cluster - 2) * per_cluster, per_cluster, root, 1)) != FORMAT_OK) goto done;
    step(card, "writing boot regions");
    if ((rc = write_area(card, 12, 12, region, 12)) != FORMAT_OK) goto done;
    if ((rc = write_area(card, 0, 12, region, 12)) != FORMAT_OK) goto done;
    rc = verify_sector(card, 0, region);
done:
    free(region);
    free(fat);
    free(bitmap);
    free(root);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_example_test_tools_NativeCardFormatter_nativeFormatCard(
        JNIEnv *env, jclass type, jobject callback, jlong lastLba)
{
    (void) type;
    jclass owner = (*env)->GetObjectClass(env, callback);
    Card card = {
        env, callback,
        (*env)->GetMethodID(env, owner, "logNativeStep", "(Ljava/lang/String;)V"),
        (*env)->GetMethodID(env, owner, "readSectors", "(II)[B"),
        (*env)->GetMethodID(env, owner, "writeSectors", "(II[B)Z"),
    };
    if (card.log == NULL || card.read == NULL || card.write == NULL) return FORMAT_NO_MEMORY;
    int rc = lastLba <= 0x04000000LL ? format_fat32(&card, (uint32_t) (lastLba + 1))
                                     : format_exfat(&card, (uint64_t) lastLba + 1);
    step(&card, rc == FORMAT_OK ? "format done" : "format failed code=%d", rc);
    return rc;
}
