#!/usr/bin/env bash
# STAND-IN (stubs/assinadorweb): the ICP-Brasil roots and the users' certificates cannot be had here.
# Makes, in the folder given (default /tmp/assinadorweb), with OpenSSL:
#   raiz/ICP-BRASIL_V5.cer  a test root named like the ICP-Brasil v5 root (DER), for the signer's classpath
#   lcr/icp-brasil-teste.crl  its CRL (DER), named as the certificates' distribution point ends
#   usuario.p12 usuario2.p12  valid users (digital signature), chain up to the root
#   expirado.p12 sem-assinatura.p12 sem-uso.p12 revogado.p12 outra-raiz.p12  refused: expired, no
#                           digitalSignature use, no KeyUsage at all, revoked in the CRL, issued by an unknown root
#   tsa.p12                 the signing server's time-stamp key (extended key usage timeStamping)
#   pdfs/doc1.pdf pdfs/doc2.pdf  two one-page documents for the signing server
# Every PKCS#12 file has the password 1234.
set -euo pipefail

D="${1:-/tmp/assinadorweb}"
SENHA=1234
rm -rf "$D/ca" "$D/raiz" "$D/lcr" "$D"/*.p12
mkdir -p "$D/ca/novos" "$D/raiz" "$D/lcr" "$D/pdfs"
cd "$D/ca"
touch index.txt
echo 01 > serial
echo 01 > crlnumber

cat > ca.cnf <<'EOF'
[ ca ]
default_ca = raiz

[ raiz ]
database = index.txt
new_certs_dir = novos
serial = serial
crlnumber = crlnumber
certificate = raiz.pem
private_key = raiz.key
default_md = sha256
default_days = 3650
default_crl_days = 3650
policy = politica
unique_subject = no

[ politica ]
commonName = supplied
organizationName = optional
countryName = optional

[ req ]
distinguished_name = dn

[ dn ]

[ ext_raiz ]
basicConstraints = critical, CA:TRUE
keyUsage = critical, keyCertSign, cRLSign
subjectKeyIdentifier = hash

[ ext_usuario ]
basicConstraints = CA:FALSE
keyUsage = critical, digitalSignature, nonRepudiation, keyEncipherment
crlDistributionPoints = URI:http://127.0.0.1/lcr/icp-brasil-teste.crl

[ ext_sem_assinatura ]
basicConstraints = CA:FALSE
keyUsage = critical, keyEncipherment, dataEncipherment
crlDistributionPoints = URI:http://127.0.0.1/lcr/icp-brasil-teste.crl

[ ext_sem_uso ]
basicConstraints = CA:FALSE
crlDistributionPoints = URI:http://127.0.0.1/lcr/icp-brasil-teste.crl

[ ext_tsa ]
basicConstraints = CA:FALSE
keyUsage = critical, digitalSignature, nonRepudiation
extendedKeyUsage = critical, timeStamping
EOF

raiz() { # nome, assunto
    openssl req -config ca.cnf -x509 -new -newkey rsa:2048 -nodes -keyout "$1.key" -out "$1.pem" \
        -days 7300 -subj "$2" -extensions ext_raiz 2>/dev/null
}

# emite nome, assunto, extensões, alias, [opções do openssl ca]: certificado da raiz de teste em nome.p12
emite() {
    local nome="$1" assunto="$2" ext="$3" alias="$4"
    shift 4
    openssl req -config ca.cnf -new -newkey rsa:2048 -nodes -keyout "$nome.key" -out "$nome.csr" \
        -subj "$assunto" 2>/dev/null
    openssl ca -config ca.cnf -batch -notext -extensions "$ext" -in "$nome.csr" -out "$nome.pem" "$@" 2>/dev/null
    openssl pkcs12 -export -inkey "$nome.key" -in "$nome.pem" -certfile raiz.pem -name "$alias" \
        -passout "pass:$SENHA" -out "$D/$nome.p12"
}

raiz raiz "/C=BR/O=ICP-Brasil/CN=Autoridade Certificadora Raiz Brasileira v5 TESTE"
openssl x509 -in raiz.pem -outform DER -out "$D/raiz/ICP-BRASIL_V5.cer"

emite usuario "/C=BR/O=ICP-Brasil/CN=USUARIO DE TESTE:11111111111" ext_usuario "Usuario de Teste"
emite usuario2 "/C=BR/O=ICP-Brasil/CN=SEGUNDO USUARIO DE TESTE:22222222222" ext_usuario "Segundo Usuario de Teste"
emite expirado "/C=BR/O=ICP-Brasil/CN=USUARIO EXPIRADO:33333333333" ext_usuario "Usuario Expirado" \
    -startdate 20200101000000Z -enddate 20210101000000Z
emite sem-assinatura "/C=BR/O=ICP-Brasil/CN=USUARIO SEM ASSINATURA:44444444444" ext_sem_assinatura "Usuario sem Assinatura"
emite sem-uso "/C=BR/O=ICP-Brasil/CN=USUARIO SEM USO DE CHAVE:77777777777" ext_sem_uso "Usuario sem Uso de Chave"
emite revogado "/C=BR/O=ICP-Brasil/CN=USUARIO REVOGADO:55555555555" ext_usuario "Usuario Revogado"
emite tsa "/C=BR/O=ICP-Brasil/CN=CARIMBO DO TEMPO DE TESTE" ext_tsa "Carimbo do Tempo"

openssl ca -config ca.cnf -revoke revogado.pem -crl_reason keyCompromise 2>/dev/null
openssl ca -config ca.cnf -gencrl -out lcr.pem 2>/dev/null
openssl crl -in lcr.pem -outform DER -out "$D/lcr/icp-brasil-teste.crl"

# um usuário de uma raiz que não é a da ICP-Brasil
raiz outra "/C=BR/O=Outra AC/CN=Raiz Desconhecida"
openssl req -config ca.cnf -new -newkey rsa:2048 -nodes -keyout outra-raiz.key -out outra-raiz.csr \
    -subj "/C=BR/O=Outra AC/CN=USUARIO DE OUTRA RAIZ:66666666666" 2>/dev/null
openssl x509 -req -in outra-raiz.csr -CA outra.pem -CAkey outra.key -set_serial 7 -days 3650 \
    -extfile ca.cnf -extensions ext_usuario -out outra-raiz.pem 2>/dev/null
openssl pkcs12 -export -inkey outra-raiz.key -in outra-raiz.pem -certfile outra.pem \
    -name "Usuario de Outra Raiz" -passout "pass:$SENHA" -out "$D/outra-raiz.p12"

# pdf arquivo texto: um PDF de uma página com uma linha de texto
pdf() {
    local conteudo="BT /F1 18 Tf 72 760 Td ($2) Tj ET"
    local objetos=(
        "<< /Type /Catalog /Pages 2 0 R >>"
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>"
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>"
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        "<< /Length ${#conteudo} >>
stream
$conteudo
endstream"
    )
    local i posicoes=()
    printf '%%PDF-1.4\n' > "$1"
    for i in "${!objetos[@]}"; do
        posicoes+=("$(stat -c %s "$1")")
        printf '%d 0 obj\n%s\nendobj\n' $((i + 1)) "${objetos[$i]}" >> "$1"
    done
    local xref; xref="$(stat -c %s "$1")"
    printf 'xref\n0 %d\n0000000000 65535 f \n' $((${#objetos[@]} + 1)) >> "$1"
    for i in "${posicoes[@]}"; do printf '%010d 00000 n \n' "$i" >> "$1"; done
    printf 'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' $((${#objetos[@]} + 1)) "$xref" >> "$1"
}
pdf "$D/pdfs/doc1.pdf" "Despacho de teste numero 1"
pdf "$D/pdfs/doc2.pdf" "Despacho de teste numero 2"

echo "Certificados e documentos de teste em $D"
