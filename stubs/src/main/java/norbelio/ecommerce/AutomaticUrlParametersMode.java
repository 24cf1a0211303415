// Stand-in for the page framework (norbelio.ecommerce): which parameters a navpoint URL carries.
package norbelio.ecommerce;

/**
 * Parameters added automatically to navpoint URLs.
 */
public enum AutomaticUrlParametersMode {
	/** No parameters are added. */
	NO_AUTOMATIC_URL_PARAMETERS
}
