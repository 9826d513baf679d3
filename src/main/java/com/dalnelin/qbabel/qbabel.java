/*
 * Declares an empty public class that declares no members.
 */
package com.dalnelin.qbabel;

public class qbabel
{
}
