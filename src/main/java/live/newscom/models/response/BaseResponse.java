/*
 * Empty class; it declares no fields or methods of its own.
 */
package live.newscom.models.response;

public class BaseResponse {
}
