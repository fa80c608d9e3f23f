/*
 * Pairs a row's display name with its drawable resource id.
 */
package gpr.apps.codboguns;

class Item {
	public String name;
	public int icon;

	public Item(String mName, int mIcon) {
		name = mName;
		icon = mIcon;
	}
}
