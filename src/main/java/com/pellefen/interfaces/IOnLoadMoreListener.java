/*
 * Callback interface with one no-argument, void method that implementers run on a load-more event.
 */
package com.pellefen.interfaces;

public interface IOnLoadMoreListener
{
	void onLoadMore();
}
