/*
 * An empty type with no fields or methods; an instance carries only its type.
 */
package com.synoto.chefu.view.order;

public class WXPayEvent {
}
