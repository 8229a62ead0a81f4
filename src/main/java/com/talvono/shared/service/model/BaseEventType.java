/*
 * Empty marker type that lets different enums serve as WorkerEvent types.
 */
package com.talvono.shared.service.model;

public interface BaseEventType {

}
