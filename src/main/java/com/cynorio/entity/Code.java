/*
 * Bundles a request code and two result codes in public int fields, which BaseInfo's reflective
 * get and set can also reach by field name.
 */
package com.cynorio.entity;

public class Code extends BaseInfo{
    public int requestCode;
    public int quitResultCode;
    public int dissolveResultCode;
    public Code(int requestCode, int quitResultCode, int dissolveResultCode) {
        this.requestCode = requestCode;
        this.quitResultCode = quitResultCode;
        this.dissolveResultCode = dissolveResultCode;
    }
}
