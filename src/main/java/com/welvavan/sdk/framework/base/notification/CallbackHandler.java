package com.welvavan.sdk.framework.base.notification;

/**
 * Base of event handler objects. Subclasses declare public methods annotated with
 * {@link EventNotifyCenter.MessageHandler}; the parameters receive the event's arguments in order.
 */
public class CallbackHandler {
}
