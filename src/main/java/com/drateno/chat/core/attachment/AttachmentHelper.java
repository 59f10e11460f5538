package com.drateno.chat.core.attachment;

/**
 * The chat screen's attachment helper; the screen holds it but needs nothing of it yet.
 */
public class AttachmentHelper {
}
