version=2.0
date=2025-01-01
size=0
url=http://127.0.0.1/apps/chess-next/
notes=A newer version is available.
