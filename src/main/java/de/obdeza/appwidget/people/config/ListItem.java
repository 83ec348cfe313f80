/*
 * Holds one action choice for a contact: an action code, its display title, a target text and a
 * target id, each with a plain getter and setter.
 */
package de.obdeza.appwidget.people.config;

public class ListItem {

	String mActionTitle;
	int mAction;
	long mActionTargetId;
	String mActionTarget;
	
	/**
	 * The parameter order (action, title, target, target id) differs from the field order, so
	 * check it when calling.
	 */
	public ListItem(int action, String actionTitle, String target, long targetId) {
		mAction = action;
		mActionTarget = target;
		mActionTitle = actionTitle;
		mActionTargetId = targetId;
	}
	
	public long getActionTargetId() {
		return mActionTargetId;
	}
	
	public void setActionTargetId(long id) {
		mActionTargetId = id;
	}
	
	public String getActionTitle() {
		return mActionTitle;
	}
	
	public void setActionTitle(String title) {
		mActionTitle = title;
	}
	
	public int getAction() {
		return mAction;
	}
	
	public void setAction(int action) {
		mAction = action;
	}
	
	public String getActionTarget() {
		return mActionTarget;
	}
	
	public void setActionTarget(String target) {
		mActionTarget = target;
	}
}
