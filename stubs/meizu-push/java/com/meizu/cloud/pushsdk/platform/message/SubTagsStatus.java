/*
 * Stand-in for the Meizu push SDK's SubTagsStatus (not served): a status the receiver is handed.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
