/*
 * Receiver for each category found by LoadCategoriesAysnc, called once per category.
 */
package com.as.pip.photo;

import com.jallafen.store.CategoryInfo;

public interface LoadCategroiesCallback {

	public void onCategoryLoaded(CategoryInfo categoryInfo);
}
