// Stand-in for Cling's SortCriterion (Cling is not served by Maven Central): only named in the browse signature.
package org.fourthline.cling.support.model;

public class SortCriterion {
}
