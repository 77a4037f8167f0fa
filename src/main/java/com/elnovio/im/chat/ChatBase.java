/*
 * Empty abstract base type with no members, fields or methods.
 */
package com.elnovio.im.chat;

public abstract class ChatBase {

}
