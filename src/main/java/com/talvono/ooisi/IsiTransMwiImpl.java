/*
 * Holds a message-waiting status transaction: read and unread counts from the constructor, type
 * code 4 and an empty string for the superclass, and an action fixed at 0.
 */
package com.talvono.ooisi;

/**
 * Class implements ISI MWI transaction
 * 
 */
public class IsiTransMwiImpl extends IsiTransImpl implements IsiTransMwi {

	private final int read;
	private final int unread;
	private final int action;

	public IsiTransMwiImpl(final IsiService service, final int read, 
			final int unread) {
		super(service, 4, "");
		this.read = read;
		this.unread = unread;
		this.action = 0;
	}

	@Override
	public final int getRead() {
		return read;
	}

	@Override
	public final int getUnread() {
		return unread;
	}

	@Override
	public final int getAction() {
		return action;
	}

	@Override
	public final String getActionDesc() {
		String desc = "";
		// Since the only constructor sets action to 0, this always yields the status-update text.
		if (action != 0) {
			desc = "Action unknown";
		} else {
			desc = "Mwi status update";
		}
		return desc;
	}
}
