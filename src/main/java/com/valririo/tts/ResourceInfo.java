/*
 * One index entry: name, directory type, byte size for progress, and abi, which is null when
 * absent.
 */
package com.valririo.tts;

public final class ResourceInfo {

    public String name;
    public String type;
    public int size;
    public String abi;

    public ResourceInfo(String name, String type, int size, String abi) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.abi = abi;
    }
}
