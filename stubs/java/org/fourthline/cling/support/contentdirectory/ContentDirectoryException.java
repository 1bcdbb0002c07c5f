// Stand-in for Cling's ContentDirectoryException (Cling is not served by Maven Central): a ContentDirectory error code and message.
package org.fourthline.cling.support.contentdirectory;

import org.fourthline.cling.model.action.ActionException;

public class ContentDirectoryException extends ActionException {

    public ContentDirectoryException(int errorCode, String message) {
        super(errorCode, message);
    }
}
