/*
 * Page transformer for a ViewPager that pins every page over the current scroll position and flips
 * it about the Y axis, so a swipe turns the page like a card rather than sliding it. Only pages
 * within half a page of the centre are visible, and pages shrink as they move away from it.
 */
package com.dordetia.myflight.FlightSearch;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		final float normalizedposition = 1.0F - Math.abs(position);
		page.setCameraDistance(12000);

		setVisibility(page, position);
		setTranslation(page);
		setSize(page, position, normalizedposition);
		setRotation(page, position, normalizedposition);
	}

	private void setVisibility(View page, float position) {
		if (position < 0.5 && position > -0.5) {
			page.setVisibility(View.VISIBLE);
		} else {
			page.setVisibility(View.INVISIBLE);
		}
	}

	private void setTranslation(View page) {
		// Cancels the pager's horizontal offset so every page sits at the visible spot; only
		// rotation, scale and visibility tell the pages apart.
		page.setTranslationX(((ViewPager) page.getParent()).getScrollX() - page.getLeft());
	}

	private void setSize(View page, float position, float normalizedposition) {
		page.setScaleX(position == 0 || position == 1 ? 1f : normalizedposition);
		page.setScaleY(position == 0 || position == 1 ? 1f : normalizedposition);
	}

	private void setRotation(View view, float position, float normalizedposition) {
		if (position > 0) view.setRotationY((normalizedposition + 1.0F) * -180);
		else view.setRotationY((normalizedposition + 1.0F) * 180);
	}
}
