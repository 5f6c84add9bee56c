/*
 * Value holder with two int fields and no behaviour of its own.
 */
package romantic.nightlive.nightwallpaper;

/**
 * A pair of particle indexes that currently overlap.
 */
class MyCollision {
    int key1;
    int key2;
}
