// Stand-in for Cling's BrowseFlag (Cling is not served by Maven Central).
package org.fourthline.cling.support.model;

/**
 * These print their constant names, unlike Cling's, whose toString gives BrowseMetadata or
 * BrowseDirectChildren.
 */
public enum BrowseFlag {
    METADATA, DIRECT_CHILDREN
}
