#!/bin/bash
# onlab 테스트 환경 준비 스크립트: Debian 12 (systemd 없음)에서 root로 실행합니다.
# 필요한 패키지를 apt-get으로 설치하고, RabbitMQ 브로커(YOUR_USERNAME / YOUR_PASSWORD, vhost /)와
# RTSP 대역 서버(stubs/rtsp_server.py, 127.0.0.1:8554/test)를 띄웁니다. 여러 번 실행해도 됩니다.
set -e
cd "$(dirname "$0")"

PACKAGES="rabbitmq-server aapt android-framework-res python3-gi gir1.2-gst-rtsp-server-1.0 gstreamer1.0-plugins-base gstreamer1.0-plugins-good"
MISSING=""
for p in $PACKAGES; do
    dpkg -s "$p" >/dev/null 2>&1 || MISSING="$MISSING $p"
done
if [ -n "$MISSING" ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends $MISSING
fi

# RabbitMQ: 실행 중이 아니면 시작하고 뜰 때까지 기다림
if ! rabbitmqctl -q status >/dev/null 2>&1; then
    service rabbitmq-server start
fi
rabbitmqctl -q await_startup
rabbitmqctl -q add_user YOUR_USERNAME YOUR_PASSWORD 2>/dev/null \
    || rabbitmqctl -q change_password YOUR_USERNAME YOUR_PASSWORD
rabbitmqctl -q set_permissions -p / YOUR_USERNAME '.*' '.*' '.*'

# RTSP 대역 서버: 포트가 비어 있으면 백그라운드로 띄우고 들을 때까지 기다림
rtsp_listening() { (exec 3<>/dev/tcp/127.0.0.1/8554) 2>/dev/null; }
if ! rtsp_listening; then
    nohup /usr/bin/python3 stubs/rtsp_server.py 8554 test >/tmp/onlab-rtsp.log 2>&1 &
    for i in $(seq 50); do
        rtsp_listening && break
        sleep 0.2
    done
    rtsp_listening || { cat /tmp/onlab-rtsp.log; exit 1; }
fi
echo "준비 완료: RabbitMQ, RTSP 127.0.0.1:8554/test"
