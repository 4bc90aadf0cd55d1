/*
 * Decodes bytes 11 to 25 of a received advertisement into battery, pressure, temperature, flag,
 * voltage, date and address fields, and recomputes two checksums from the same bytes. The
 * constructor and parseBytes run the same decoding, so one instance can be refilled with a new
 * packet. getIsCheckOK compares the recomputed checksums with the two received checksum bytes, and
 * getBleInfo and getMacString turn the parsed values into text.
 */
package com.torrorix.tpms.dataModels;

import com.torrorix.tpms.tools.HexUtil;

import java.util.ArrayList;
import java.util.List;

public class BleAdvertiseInfo {
    public byte[] receiveBytes;
    public int battery;
    public int presure;
    public int temperature;
    public int flag;
    public int vSensor;
    public int checkSum;
    public byte yymm;
    public int checkSum2;
    public int vBle;
    public List<Integer> addressComponents;
    public String displayAddress;

    public int checksumResult1;
    public int checksumResult2;


    public BleAdvertiseInfo(byte[] pureData){
        try{
            this.receiveBytes = pureData;
            // Every index is read before any field is assigned. A packet shorter than 26 bytes
            // therefore throws here, and after the empty catch only receiveBytes has changed.
            byte cellbyte1 = pureData[11];
            byte cellbyte2 = pureData[12];
            byte cellbyte3 = pureData[13];
            byte cellbyte4 = pureData[14];
            byte cellbyte5 = pureData[15];
            byte cellbyte6 = pureData[16];
            byte cellbyte7 = pureData[17];
            byte cellbyte8 = pureData[18];
            byte cellbyte9 = pureData[19];
            byte cellByte10 = pureData[20];
            byte cellByte11 = pureData[21];
            byte cellByte12 = pureData[22];

            byte cellByte13 = pureData[23];
            byte cellByte14 = pureData[24];
            byte cellByte15 = pureData[25];

            this.battery = HexUtil.byte2Int(cellbyte1);
            this.presure = HexUtil.byte2Int(cellbyte2);
            this.temperature = HexUtil.byte2Int(cellbyte3);
            this.flag = HexUtil.byte2Int(cellbyte4);
            this.vSensor = HexUtil.byte2Int(cellbyte5);
            this.checkSum = HexUtil.byte2Int(cellbyte6);
            this.yymm = cellbyte7;
            this.checkSum2 = HexUtil.byte2Int(cellbyte8);
            this.vBle = HexUtil.byte2Int(cellbyte9);

            // The address bytes are stored in reverse, offset 25 first down to offset 20. Widening
            // a byte keeps its sign, so a byte 0xF0 is stored as -16.
            List<Integer> addressComponents = new ArrayList<Integer>();
            addressComponents.add(Integer.valueOf(cellByte15));
            addressComponents.add(Integer.valueOf(cellByte14));
            addressComponents.add(Integer.valueOf(cellByte13));
            addressComponents.add(Integer.valueOf(cellByte12));
            addressComponents.add(Integer.valueOf(cellByte11));
            addressComponents.add(Integer.valueOf(cellByte10));

            this.addressComponents = addressComponents;
            // The display address uses only the first three reversed bytes, at offsets 25, 24 and
            // 23.
            this.displayAddress = String.format("%s%s%s", HexUtil.int2HexZero(cellByte15), HexUtil.int2HexZero(cellByte14), HexUtil.int2HexZero(cellByte13));

            int result1 = computeCheckSum1(pureData);
            // The second checksum uses the raw, unreduced first result as one of its terms, so
            // result1 must be computed first.
            int result2 = computeCheckSum2(pureData, result1);
            this.checksumResult1 = convertCheckSum(result1);
            this.checksumResult2 = convertCheckSum(result2);

        }catch (Exception e){

        }
    }


    public void parseBytes(byte[] pureData){
        try{
            this.receiveBytes = pureData;
            byte cellbyte1 = pureData[11];
            byte cellbyte2 = pureData[12];
            byte cellbyte3 = pureData[13];
            byte cellbyte4 = pureData[14];
            byte cellbyte5 = pureData[15];
            byte cellbyte6 = pureData[16];
            byte cellbyte7 = pureData[17];
            byte cellbyte8 = pureData[18];
            byte cellbyte9 = pureData[19];
            byte cellByte10 = pureData[20];
            byte cellByte11 = pureData[21];
            byte cellByte12 = pureData[22];

            byte cellByte13 = pureData[23];
            byte cellByte14 = pureData[24];
            byte cellByte15 = pureData[25];

            this.battery = HexUtil.byte2Int(cellbyte1);
            this.presure = HexUtil.byte2Int(cellbyte2);
            this.temperature = HexUtil.byte2Int(cellbyte3);
            this.flag = HexUtil.byte2Int(cellbyte4);
            this.vSensor = HexUtil.byte2Int(cellbyte5);
            this.checkSum = HexUtil.byte2Int(cellbyte6);
            this.yymm = cellbyte7;
            this.checkSum2 = HexUtil.byte2Int(cellbyte8);
            this.vBle = HexUtil.byte2Int(cellbyte9);

            List<Integer> addressComponents = new ArrayList<Integer>();
            addressComponents.add(Integer.valueOf(cellByte15));
            addressComponents.add(Integer.valueOf(cellByte14));
            addressComponents.add(Integer.valueOf(cellByte13));
            addressComponents.add(Integer.valueOf(cellByte12));
            addressComponents.add(Integer.valueOf(cellByte11));
            addressComponents.add(Integer.valueOf(cellByte10));

            this.addressComponents = addressComponents;
            this.displayAddress = String.format("%s%s%s", HexUtil.int2HexZero(cellByte15), HexUtil.int2HexZero(cellByte14), HexUtil.int2HexZero(cellByte13));

            int result1 = computeCheckSum1(pureData);
            int result2 = computeCheckSum2(pureData, result1);
            this.checksumResult1 = convertCheckSum(result1);
            this.checksumResult2 = convertCheckSum(result2);
        }catch (Exception e){

        }
    }

    /**
     * The year is the high nibble of yymm, after HexUtil.byte2Int, added to a fixed base year, and
     * the month comes from the low nibble. Masking with 0xF after the shift removes the sign
     * extension of a negative byte. The result is year-month with no zero padding.
     */
    private String getDateString(){
        int yearByte = (yymm >> 4) & 0xF;
        int monthByte = yymm & 0xF;

        int year = 2022 + HexUtil.byte2Int((byte)yearByte);
        int month = HexUtil.byte2Int((byte)monthByte);

        return String.format("%d-%d", year, month);
    }

    /**
     * Joins the int2HexZero text of each address component with colons, so six components give
     * five separators, in order from offset 25 down to 20.
     */
    public String getMacString(){
        StringBuilder stringBuilder = new StringBuilder("");
        List<Integer> list = this.addressComponents;
        for(int i = 0; i < list.size(); i ++){
            String hex = HexUtil.int2HexZero(list.get(i));
            stringBuilder.append(hex);
            if(i < list.size() -1) {
                stringBuilder.append(":");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Both voltages are tenths of the raw values, so a vSensor of 33 gives "V3.3". The result has
     * five comma-separated parts: sensor voltage, BLE voltage, date, a fixed label and the
     * colon-separated address.
     */
    public String getBleInfo(){
        float senVolt = (float)(this.vSensor * 0.1);
        String senVoltText = String.format("V%s", String.valueOf(senVolt));

        float bleVolt = (float)(this.vBle * 0.1);
        String bleVoltText = String.format("V%s", String.valueOf(bleVolt));

        String macStr = getMacString();

        return String.format("%s,%s,%s,%s,%s", senVoltText, bleVoltText, getDateString(), "iBar-FBB0", macStr);
    }


    /**
     * Returns the inverted XOR of bytes 11 to 15, 23 and 24. Bytes widen with their sign, so the
     * result can be any int, and convertCheckSum reduces it later.
     */
    private int computeCheckSum1(byte[] bytes){
        int r1 = bytes[11];
        int r2 = bytes[12];
        int r3 = bytes[13];
        int r4 = bytes[14];
        int r5 = bytes[15];
        int r6 = bytes[23];
        int r7 = bytes[24];

       return ~((r1 ^ r2 ^ r3 ^ r4 ^ r5) ^ r6 ^ r7);
    }


    /**
     * Returns the inverted sum of bytes 11 to 15, the raw first checksum, and bytes 24 and 25.
     * Bytes above 0x7F add as negative values, but after reduction modulo 256 the low eight bits
     * match an unsigned sum.
     */
    private int computeCheckSum2(byte[] bytes, int result1){
        int sum = bytes[11] +
                bytes[12] +
                bytes[13] +
                bytes[14] +
                bytes[15] +
                result1 +
                bytes[24] +
                bytes[25];
        return ~(sum);
    }

    /**
     * Maps any int into 0..255 by taking the remainder and lifting negatives: ~0x12 is -19, -19 %
     * 256 stays -19, and adding 256 gives 237.
     */
    private int convertCheckSum(int checkSum){
        int value = checkSum % 256;
        if(value < 0){
            value += 256;
        }

        return value;
    }

    /**
     * True only when both reduced checksums equal the received bytes at offsets 16 and 18.
     */
    public boolean getIsCheckOK(){
        return this.checksumResult1 == this.checkSum && this.checksumResult2 == this.checkSum2;
    }
}
