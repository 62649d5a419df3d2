/*
 * Finds the first index where one byte array occurs in another by comparing at each start
 * position.
 */
package com.soltaza.thechaek.v3.smartpaperaddin.lib.util;

public class ByteArrayUtil {
    //바이트 배열 검색 함수
    public static int indexOf(byte[] byteSource, byte[] byteSearch)
    {
        // Stops at the length difference so i+j stays in bounds: a longer search array returns -1,
        // an empty one returns 0.
        for(int i = 0; i <= byteSource.length - byteSearch.length; i++) {
            boolean found = true;
            for(int j = 0; j < byteSearch.length; j++) {
                if (byteSource[i+j] != byteSearch[j]) {
                    found = false;
                    break;
                }
            }
            if (found) return i;
        }
        return -1;
    }
}
