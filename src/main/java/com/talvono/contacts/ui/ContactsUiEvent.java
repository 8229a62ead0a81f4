/*
 * Builds a UI event from a ContactsEventType and an ordered list of untyped payload objects.
 * Callers create a Builder with the type, chain addEventData calls, then call build. The event
 * holds the builder's own list rather than a copy, so data added to the builder after build also
 * appears in the event.
 */
package com.talvono.contacts.ui;

import java.util.ArrayList;
import java.util.List;

public class ContactsUiEvent {
  public enum ContactsEventType {
    BALANCE_AMOUNT_CHANGED,
    CALLING_RATE_CHANGED,
    RECHARGE_FAILED,
    RECHARGE_SUCCESS
  }

  public final ContactsEventType mEventType;
  public final List<Object> mDataList;

  private ContactsUiEvent(Builder builder) {
    mEventType = builder.mEventType;
    mDataList = builder.mEventDataList;
  }

  public static final class Builder {
    public final ContactsEventType mEventType;
    public final List<Object> mEventDataList;

    public Builder(ContactsEventType eventType) {
      mEventDataList = new ArrayList<>();
      mEventType = eventType;
    }

    public Builder addEventData(Object data) {
      mEventDataList.add(data);
      return this;
    }

    public ContactsUiEvent build() {
      return new ContactsUiEvent(this);
    }
  }
}
