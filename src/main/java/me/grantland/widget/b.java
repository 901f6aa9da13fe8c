package me.grantland.widget;

/**
 * Styleable attribute IDs for AutofitTextView.
 */
public final class b {
	public static final class a {
		/**
		 * The order of these IDs must match the index constants below, since each constant is a
		 * position in this array.
		 */
		public static final int[] AutofitTextView = { 2130772053, 2130772054, 2130772055 };
		/** Index of the minTextSize attribute in {@link #AutofitTextView}. */
		public static final int AutofitTextView_minTextSize = 0;
		/** Index of the precision attribute in {@link #AutofitTextView}. */
		public static final int AutofitTextView_precision = 1;
		/** Index of the sizeToFit attribute in {@link #AutofitTextView}. */
		public static final int AutofitTextView_sizeToFit = 2;
		public a() {}
	};
}
