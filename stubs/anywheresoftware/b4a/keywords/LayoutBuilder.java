// Stand-in for the B4A runtime's LayoutBuilder (the B4A engine is not rebuilt here): only the members
// that the designer scripts call. Sizes and positions are kept in each view's layout parameters.
package anywheresoftware.b4a.keywords;

import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;

public class LayoutBuilder {
	private static double scaleRate;

	public static void setScaleRate(double rate) {
		scaleRate = rate;
	}

	// B4A's auto-scale: each view grows with the screen's density, damped by the scale rate.
	public static void scaleAll(LinkedHashMap<String, ViewWrapperAndAnchor> views) {
		for (ViewWrapperAndAnchor v : views.values()) {
			double f = 1 + scaleRate * (v.vw.view.getResources().getDisplayMetrics().density - 1);
			v.vw.setLeft((int) (v.vw.getLeft() * f));
			v.vw.setTop((int) (v.vw.getTop() * f));
			v.vw.setWidth((int) (v.vw.getWidth() * f));
			v.vw.setHeight((int) (v.vw.getHeight() * f));
		}
	}

	public static class ViewWrapperAndAnchor {
		public final ViewWrapper vw;

		public ViewWrapperAndAnchor(View view) {
			vw = new ViewWrapper(view);
		}
	}

	public static class ViewWrapper {
		public final View view;

		ViewWrapper(View view) {
			this.view = view;
			if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
				view.setLayoutParams(new ViewGroup.MarginLayoutParams(0, 0));
			}
		}

		private ViewGroup.MarginLayoutParams params() {
			return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		}

		public void setWidth(int w) { params().width = w; view.requestLayout(); }
		public void setHeight(int h) { params().height = h; view.requestLayout(); }
		public void setLeft(int l) { params().leftMargin = l; view.requestLayout(); }
		public void setTop(int t) { params().topMargin = t; view.requestLayout(); }
		public int getWidth() { return params().width; }
		public int getHeight() { return params().height; }
		public int getLeft() { return params().leftMargin; }
		public int getTop() { return params().topMargin; }
	}
}
