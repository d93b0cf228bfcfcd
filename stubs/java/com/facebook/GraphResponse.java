// Stand-in for the Facebook SDK: GraphResponse. The stand-in Graph API answers with no object.
package com.facebook;

public class GraphResponse {
}
