/*
 * Stand-in for the outside RPC library's McpackProcessor (outside code that cannot be had). The
 * binary mcpack format cannot be had either: this stand-in carries the same JSON tree as JSON
 * bytes, so client and server must both use it.
 */
package com.baidu.rpc;

/**
 * Processor of the content type application/baidu.mcpack-rpc; its bytes are JSON text here.
 */
public class McpackProcessor extends JsonProcessor {
}
