// Stand-in for the lookup-list web service's GetListCategoryItemsResponseGetListCategoryItemsResult type (generated Axis client bean).
package com.WelroNex.WS;

/**
 * Result of getListCategoryItems, which the project never calls (the stand-in port answers null).
 */
public class GetListCategoryItemsResponseGetListCategoryItemsResult {
}
