#!/usr/bin/env python3
"""RTSP 미디어 서버 대역: GStreamer RTSP 서버(Debian python3-gi)로 시험 영상을 내보냅니다.

사용법: /usr/bin/python3 stubs/rtsp_server.py <포트> <마운트 이름>
127.0.0.1에서 rtsp://127.0.0.1:<포트>/<마운트 이름> 을 서비스하고, 트랙 control을
RTSPTestClient의 SETUP URL에 맞게 track0으로 바꿉니다.
"""
import sys

import gi

gi.require_version("Gst", "1.0")
gi.require_version("GstRtspServer", "1.0")
from gi.repository import GLib, Gst, GstRtspServer

LAUNCH = ("( videotestsrc is-live=true ! video/x-raw,format=I420,width=320,height=240,framerate=10/1"
          " ! jpegenc ! rtpjpegpay name=pay0 pt=26 )")


def on_media_configure(factory, media):
    media.get_stream(0).set_control("track0")


def main():
    port, mount = sys.argv[1], sys.argv[2]
    Gst.init(None)
    server = GstRtspServer.RTSPServer(address="127.0.0.1", service=port)
    factory = GstRtspServer.RTSPMediaFactory()
    factory.set_launch(LAUNCH)
    factory.set_shared(True)
    factory.connect("media-configure", on_media_configure)
    server.get_mount_points().add_factory("/" + mount, factory)
    server.attach(None)
    GLib.MainLoop().run()


if __name__ == "__main__":
    main()
