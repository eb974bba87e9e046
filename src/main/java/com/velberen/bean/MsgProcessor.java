/*
 * Exposes one hook that takes a flag id; its body performs no work.
 */
package com.velberen.bean;

public class MsgProcessor {
    public void dealOverTimeMsg(int flagId){
    }
}
