/*
 * Subclass of ApiRequest that declares no members of its own.
 */
package Protocol.MShark;

import shark.ApiRequest;

public class SashimiHeader extends ApiRequest {
}
