package org.videolan.bean;

/**
 * Parameters of one command sent to the camera.
 */
public class SendParam {
}
