// Stand-in for the lookup-list web service's GetListCategoryItemsResponseGetListCategoryItemsResult type (generated Axis client bean).
package com.WelroNex.WS;

import org.apache.axis.message.MessageElement;

/**
 * Result of getListCategoryItems: get_any()[1] holds the list, [0] its schema.
 */
public class GetListCategoryItemsResponseGetListCategoryItemsResult {

	private final MessageElement[] any;

	public GetListCategoryItemsResponseGetListCategoryItemsResult(MessageElement[] any) {
		this.any = any;
	}

	public MessageElement[] get_any() {
		return any;
	}
}
