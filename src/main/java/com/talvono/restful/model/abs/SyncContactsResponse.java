/*
 * AbsResponse carrying one page of contact details inside its list wrapper.
 */
package com.talvono.restful.model.abs;

public class SyncContactsResponse extends AbsResponse {
    public AbsContactDetailList contact_detail_list;

}
