/*
 * Builds and protects 12-byte command frames with a checksum and a chained XOR cipher. sendBytes
 * puts '#' first, then up to 10 payload bytes, then a checksum in byte 11, and returns the
 * encrypted frame. decrypt undoes Encrypt, because both choose each key row from the previous
 * ciphertext byte.
 */
package com.torrorix.tpms.blueUtils;

public class EnDesCommand {
    // Placeholder key table: 4 rows of 12 bytes
    public static byte KeyTab[][] = {
            {
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
            },
            {
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
            },
            {
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
            },
            {
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
            }
    };

    /**
     * Sums signed bytes into an int, so 0xFF counts as -1. Callers cast the result to byte: 0x7F
     * plus 0x01 gives 128, which becomes 0x80.
     */
    public static int calcCheckSum(byte[] uartbuff, int length) {
        int checksum = 0;
        for (int i = 0; i < length; i++)
            checksum += uartbuff[i];
        return checksum;
    }

    /**
     * Truncating the product gives an inclusive range: min 1 and max 6 give 1 + [0,6), which casts
     * to 1 through 6.
     */
    public static int getRandomNumber(int min, int max) {
        return (int) (min + Math.random() * (max - min + 1));
    }

    public static byte GetTabKey(Byte rowByte, int column) {
        // Only the low two bits choose the row, so any byte maps into the four rows; for example
        // '#' (0x23) selects row 3.
        int row = rowByte & 0x03;
        return KeyTab[row][column];
    }

    /**
     * data needs at least 12 bytes. Byte 0 passes through unchanged and is XORed into every later
     * byte. Each key row comes from the previous encrypted byte, so a change early in the frame
     * alters every later byte.
     */
    public static byte[] Encrypt(byte[] data) {
        byte[] lock = new byte[12];
        lock[0] = data[0];
        //对数据从第二到第12字节进行循环加密计算。
        for (int i = 1; i < 12; i++) {
            //取加密表中的密钥
            byte key = GetTabKey(lock[i - 1], i);
            //异或加密
            lock[i] = (byte) ((key ^ lock[0] ^ data[i]) + key);
        }
        return lock;
    }

    /**
     * Reverses Encrypt by subtracting the key, then XORing with the key and byte 0. The row is
     * taken from the received data[i-1], which is the same ciphertext byte Encrypt used.
     */
    public static byte[] decrypt(byte[] data) {
        byte[] unlock = new byte[12];
        unlock[0] = data[0];
        //对数据从第二到第12字节进行循环解密计算。
        for (int i = 1; i < 12; i++) {
            //取加密表中的密钥
            byte key = GetTabKey(data[i - 1], i);
            //异或解密
            unlock[i] = (byte) (key ^ (data[i] - key) ^ unlock[0]);
        }
        return unlock;
    }

    /**
     * len may be at most 10 for the whole payload to survive: an 11th byte is overwritten by the
     * checksum, and a 12th throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] sendBytes(byte[] buf, int len) {
        byte[] txptr = new byte[12];
        int i;

        txptr[0] = '#';
        for (i = 0; i < len; i++)
            txptr[1 + i] = buf[i];

        // 计算包校验字
        txptr[11] = (byte) calcCheckSum(txptr, 11);

        for (i = 0; i < 12; i++) {
            byte data = txptr[i];
        }

        return Encrypt(txptr);
    }
}
