/*
 * Holds the HTTP status code, headers and raw body returned by Fusion, with predicates that each
 * compare the status to one exact JAX-RS status code. The shorter constructors default to an empty
 * header array and an empty body rather than null.
 */
package renretia.search.fusion.service;

import javax.ws.rs.core.Response;

import org.apache.http.Header;

public class FusionResponse {

  private int statusCode;
  private Header[] headers;
  private byte[] content;

  public FusionResponse(int statusCode) {
    this(statusCode, new Header[0]);
  }

  FusionResponse(int statusCode, Header[] headers) {
    this(statusCode, headers, new byte[0]);
  }

  FusionResponse(int statusCode, Header[] headers, byte[] content) {
    this.statusCode = statusCode;
    this.headers = headers;
    this.content = content;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public Header[] getHeaders() {
    return headers;
  }

  public byte[] getContent() {
    return content;
  }

  /**
   * Decodes the body with the platform default charset, not an explicit one.
   */
  public String getContentAsString() {
    return new String(content);
  }

  public boolean isOk() {
    return getStatusCode() == Response.Status.OK.getStatusCode();
  }

  public boolean hasConflict() {
    return getStatusCode() == Response.Status.CONFLICT.getStatusCode();
  }

  public boolean hasNoContent() {
    return getStatusCode() == Response.Status.NO_CONTENT.getStatusCode();
  }

  public boolean isNotFound() {
    return getStatusCode() == Response.Status.NOT_FOUND.getStatusCode();
  }

  /**
   * Matches only 500, so other 5xx codes such as 503 return false.
   */
  public boolean isServerError() {
    return getStatusCode() == Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
  }
}
