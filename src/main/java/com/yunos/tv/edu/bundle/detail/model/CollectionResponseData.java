/*
 * Top-level payload of the collection reply; its result field carries the collection details.
 */
package com.yunos.tv.edu.bundle.detail.model;

import com.yunos.tv.edu.dao.mtop.IMTopDataObject;

public class CollectionResponseData implements IMTopDataObject{

	public CollectionResponseDataResult result;
}
