package com.welvavan.sdk.module;

/** A reply that carries only the common status, code and message. */
public class SimpleBaseInfo extends BaseInfo {
}
