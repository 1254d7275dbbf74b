/*
 * Carries no data; subscribers react only to an instance being posted.
 */
package com.mellelor.common.event;

public class PublishEvent {
}
