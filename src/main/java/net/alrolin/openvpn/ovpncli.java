/*
 * Empty class that declares no fields or methods.
 */
package net.alrolin.openvpn;

public class ovpncli {

}
