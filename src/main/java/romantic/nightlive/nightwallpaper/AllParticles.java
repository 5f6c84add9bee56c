/*
 * Mutable state of one particle; each drawn frame adds offsetX and offsetY to x and y.
 */
package romantic.nightlive.nightwallpaper;

/**
 * One particle of the wallpaper: its position, sprite, radius and drift per frame.
 */
class AllParticles {
    int x;
    int y;
    int imageIndex;
    int radius;
    int offsetX;
    int offsetY;
}
