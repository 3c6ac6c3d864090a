version=1.0
date=2024-01-01
size=0
url=http://127.0.0.1/apps/smartchess/
notes=The installed version.
