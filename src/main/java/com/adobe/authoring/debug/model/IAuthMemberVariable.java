package com.adobe.authoring.debug.model;

/**
 * A member variable of a reference type variable value.
 */
public interface IAuthMemberVariable extends IAuthVariable
{

}
